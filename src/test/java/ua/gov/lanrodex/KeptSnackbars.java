package ua.gov.lanrodex;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Keeps each message a test shows: Material's snackbar manager holds a waiting message weakly, so a
 * collection while the one before it leaves would lose it (a person's device gives it a moment more).
 */
@Implements(value = Snackbar.class, isInAndroidSdk = false)
public class KeptSnackbars {
    /**
     * These are strong references that keep every shown snackbar reachable. The list is static and
     * nothing here ever clears it.
     */
    static final List<Snackbar> shown = new ArrayList<>();

    @RealObject
    private Snackbar real;

    @Implementation
    protected void show() {
        // The snackbar is stored before the real show runs, so it is already held when the manager
        // queues it.
        shown.add(real);
        // @Direct calls Snackbar's own show, not this shadow again, which would loop.
        reflector(SnackbarReflector.class, real).show();
    }

    @ForType(Snackbar.class)
    interface SnackbarReflector {
        @Direct
        void show();
    }
}
