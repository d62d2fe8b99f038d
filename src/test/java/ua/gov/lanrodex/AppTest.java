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
        TestSupport.server();
    }

    protected final StubServer server = TestSupport.server();

    @Before
    public void startSignedOut() {
        SharedPrefUtils.getInstance().getEditor().clear().commit();
    }
}
