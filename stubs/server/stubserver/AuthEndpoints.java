// Part of the stand-in server (see StubServer): the endpoints of the Auth screens.
package stubserver;

final class AuthEndpoints {
    private AuthEndpoints() {
    }

    static void register(StubServer s) {
    }
}
