/*
 * Part of the server stand-in (see StubServer): the /y/im and /y/message paths: IM accounts and messages.
 */
package server;

class ImApi {

    static void register(StubServer s) {
    }
}
