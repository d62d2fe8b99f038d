// Part of the stand-in server (see StubServer): the endpoints of the Info screens.
package stubserver;

final class InfoEndpoints {
    private InfoEndpoints() {
    }

    static void register(StubServer s) {
    }
}
