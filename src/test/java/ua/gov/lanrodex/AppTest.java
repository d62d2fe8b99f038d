package ua.gov.lanrodex;

import app.claim.state.SharedPrefUtils;
import org.junit.Before;
import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs before the app is created, and each test
 * starts signed out (the preference helper is a process-wide singleton that outlives a test).
 */
public abstract class AppTest {
    static {
        // Runs when the class loads, so the server is up before Robolectric creates the
        // application for the first test.
        TestSupport.server();
    }

    protected final StubServer server = TestSupport.server();

    @Before
    public void startSignedOut() throws ReflectiveOperationException {
        // commit() writes at once, so the test starts with empty preferences.
        SharedPrefUtils.getInstance().getEditor().clear().commit();
        // AppCompat remembers every activity it has seen in a static set, and a night-mode change
        // recreates them all: forget the activities of earlier tests, whose windows are gone.
        java.lang.reflect.Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // These are private static library fields. If the library renames one, the lookup fails
        // with NoSuchFieldException.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        // The FileProvider keeps the folders it resolved first, but each test has its own storage folders.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // Only the messages a test shows are kept: an earlier test's may go.
        KeptSnackbars.shown.clear();
    }
}
