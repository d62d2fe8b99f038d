package app.di.provider;

import app.claim.pdf.ClaimPresenterHolder;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ClaimPresenterHolder from the claim pdf package through the ComponentFactory given
 * at construction.
 */
public final class ReaderProvider implements b_2 {
    public final ComponentFactory component;

    public ReaderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ClaimPresenterHolder claimPresenterHolder = component.provideClaimPresenterHolder();
        w.d(claimPresenterHolder, "Cannot return null from a non-@Nullable @Provides method");
        return claimPresenterHolder;
    }
}
