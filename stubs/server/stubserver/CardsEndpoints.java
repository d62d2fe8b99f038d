// Part of the stand-in server (see StubServer): the endpoints of the Cards screens.
package stubserver;

final class CardsEndpoints {
    private CardsEndpoints() {
    }

    static void register(StubServer s) {
    }
}
