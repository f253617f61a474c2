/*
 * Part of the server stand-in (see StubServer): the /y/userinfo paths: profile, tags, likes, favourites, blocks.
 */
package server;

class UserInfoApi {

    static void register(StubServer s) {
    }
}
