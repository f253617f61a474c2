/*
 * Part of the server stand-in (see StubServer): the /y/passport paths: register, SMS codes, login, passwords, phone binding.
 */
package server;

class PassportApi {

    static void register(StubServer s) {
    }
}
