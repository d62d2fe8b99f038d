// Part of the stand-in server (see StubServer): the endpoints of the Claims screens.
package stubserver;

final class ClaimsEndpoints {
    private ClaimsEndpoints() {
    }

    static void register(StubServer s) {
    }
}
