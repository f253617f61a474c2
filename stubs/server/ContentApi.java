/*
 * Part of the server stand-in (see StubServer): the /y/content paths: comments, likes, favourites, reports, tree-hole posts.
 */
package server;

class ContentApi {

    static void register(StubServer s) {
    }
}
