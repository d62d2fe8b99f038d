package ua.gov.lanrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/**
 * What the tests share: the stand-in server, started once per test class before the app is created
 * (so the app's base-URL settings point at it), and waiting for work that runs on other threads.
 */
public final class TestSupport {
    public static final String LOGIN = "ivan";
    public static final String PASSWORD = "secret1";

    private static StubServer server;

    private TestSupport() {
    }

    /** The server of this test class's sandbox, started on first use with one account. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.account(LOGIN, PASSWORD, "Ivan Petrenko");
        }
        return server;
    }

    /** The controller of the MainActivity that signedIn opened last (to recreate it). */
    public static ActivityController<MainActivity> controller;

    /**
     * Signs in through the app's own sign-in API (its interceptor keeps the session cookie), with
     * the given sign-in type stored as the sign-in screens store it ("LOGIN_TYPE_LOGIN",
     * "LOGIN_TYPE_ECP" or "LOGIN_TYPE_GOVID"), then opens MainActivity.
     */
    public static MainActivity signedIn(String authType) {
        java.util.HashMap<String, String> body = new java.util.HashMap<>();
        body.put("UserName", LOGIN);
        body.put("Password", PASSWORD);
        App.getDagger().createSessionConfig().loginSimple(body).blockingGet();
        app.claim.state.SharedPrefUtils.getInstance().putString("AUTH_TYPE", authType);
        app.claim.state.SharedPrefUtils.getInstance().putString("LAST_LOGIN_NAME", LOGIN);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background threads work; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the next activity started (by any screen), then creates and shows it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next[0]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        return controller.get();
    }

    /** True when some shown TextView of the activity's window (a snack bar included) has this text. */
    public static boolean shows(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A JKS key file of "Ivan Petrenko" with a signing (non-repudiation) certificate. */
    public static java.security.cert.X509Certificate keyFile(java.io.File file, long serial, String password) throws Exception {
        java.security.KeyPair keys = stubserver.AuthEndpoints.rsaKeys();
        java.security.cert.X509Certificate cert = stubserver.AuthEndpoints.certificate(keys, "CN=Ivan Petrenko", serial,
                org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation);
        java.security.KeyStore store = java.security.KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), new java.security.cert.Certificate[] { cert });
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return cert;
    }

    /** The server's CA list is the one CA "Local CA", and the app has loaded it. */
    public static void localCa() {
        ua.gov.lanrodex.models.auth.Acsk acsk = new ua.gov.lanrodex.models.auth.Acsk();
        acsk.setAddress("ca.local");
        acsk.setIssuerCNs(new java.util.ArrayList<>(java.util.Collections.singletonList("Local CA")));
        server().put("mt.crypto/caUtf.js", java.util.Collections.singletonList(acsk));
        app.claim.state.AcskRepository.Companion.fetchAcskFromServer();
        waitFor("the CA list", () -> app.claim.state.AcskRepository.Companion.getAcskList().size() == 1);
    }

    /** The key the person signed in with, as the signing steps read it: a key file with this password, of the CA "Local CA". */
    public static void keyChosenAtSignIn(String password) throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "sign.jks");
        keyFile(file, 0x3001, password);
        localCa();
        app.claim.state.SharedPrefUtils.getInstance().putString("AUTH_CHOSEN_ECP_FILE", file.getPath());
        app.claim.state.SharedPrefUtils.getInstance().putString("AUTH_CHOSEN_ACSK_NAME", "Local CA");
    }

    /**
     * Answers the file picker that the screen has just opened: shows it, taps the file (which must lie in
     * the external storage folder, where the picker starts on a device with its storage mounted) and hands the picker's result back to the screen.
     */
    public static void pick(Activity host, java.io.File file) {
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity picker =
                Robolectric.buildActivity(ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView files = picker.findViewById(ru.bartwell.exfilepicker.R.id.recycler_view);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 5000);
        for (int i = 0; i < files.getChildCount(); i++) {
            if (hasText(files.getChildAt(i), file.getName())) {
                files.getChildAt(i).performClick();
            }
        }
        shadowOf(host).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
