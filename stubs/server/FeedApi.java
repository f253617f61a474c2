/*
 * Part of the server stand-in (see StubServer): the /y/feed paths: the feed, its details and my own posts.
 */
package server;

class FeedApi {

    static void register(StubServer s) {
    }
}
