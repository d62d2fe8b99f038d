/*
 * Returns ComponentFactory's ClaimPdfHtmlBuilder on each get(), throwing NullPointerException if
 * that is null. SessionComponent memoizes it through DoubleCheck under encoderProvider.
 */
package app.di.provider;

import app.claim.files.ClaimPdfHtmlBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class EncoderProvider implements Factory {
    public final ComponentFactory component;

    public EncoderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ClaimPdfHtmlBuilder claimPdfHtmlBuilder = component.provideClaimPdfHtmlBuilder();
        Preconditions.checkNotNull(claimPdfHtmlBuilder, "Cannot return null from a non-@Nullable @Provides method");
        return claimPdfHtmlBuilder;
    }
}
