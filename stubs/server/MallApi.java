/*
 * Part of the server stand-in (see StubServer): the /y/mall paths: stores, products, cart, prices, orders, addresses, payment.
 */
package server;

class MallApi {

    static void register(StubServer s) {
    }
}
