package app.di.provider;

import app.claim.files.ClaimPdfHtmlBuilder;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ClaimPdfHtmlBuilder from the claim files package through the ComponentFactory given
 * at construction.
 */
public final class EncoderProvider implements b_2 {
    public final ComponentFactory component;

    public EncoderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ClaimPdfHtmlBuilder claimPdfHtmlBuilder = component.provideClaimPdfHtmlBuilder();
        w.d(claimPdfHtmlBuilder, "Cannot return null from a non-@Nullable @Provides method");
        return claimPdfHtmlBuilder;
    }
}
