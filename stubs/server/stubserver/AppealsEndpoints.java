// Part of the stand-in server (see StubServer): the endpoints of the Appeals screens.
package stubserver;

final class AppealsEndpoints {
    private AppealsEndpoints() {
    }

    static void register(StubServer s) {
    }
}
