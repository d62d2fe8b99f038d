// Part of the stand-in server (see StubServer): the endpoints of the UserData screens.
package stubserver;

final class UserDataEndpoints {
    private UserDataEndpoints() {
    }

    static void register(StubServer s) {
    }
}
