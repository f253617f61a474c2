/*
 * Part of the server stand-in (see StubServer): the /y/eo paths: the euro wallet and exchange rate.
 */
package server;

class EoApi {

    static void register(StubServer s) {
    }
}
