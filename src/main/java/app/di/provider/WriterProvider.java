package app.di.provider;

import app.claim.pdf.ClaimPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ClaimPresenter from the claim pdf package through the shared ComponentFactory.
 */
public final class WriterProvider implements b_2 {
    public final ComponentFactory component;

    public WriterProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the non-null provides message before it is
        // returned.
        ClaimPresenter claimPresenter = component.provideClaimPresenter();
        w.d(claimPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return claimPresenter;
    }
}
