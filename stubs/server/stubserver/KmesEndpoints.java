// Part of the stand-in server (see StubServer): the endpoints of the Kmes screens.
package stubserver;

final class KmesEndpoints {
    private KmesEndpoints() {
    }

    static void register(StubServer s) {
    }
}
