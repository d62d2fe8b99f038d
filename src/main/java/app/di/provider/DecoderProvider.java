/*
 * Returns the StepSendClaimPresenter built by ComponentFactory. A null result is refused with
 * NullPointerException, and caching is left to the DoubleCheck wrapper that SessionComponent puts
 * around decoderProvider.
 */
package app.di.provider;

import app.claim.files.StepSendClaimPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DecoderProvider implements Factory {
    public final ComponentFactory component;

    public DecoderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        StepSendClaimPresenter stepSendClaimPresenter = component.provideStepSendClaimPresenter();
        Preconditions.checkNotNull(stepSendClaimPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return stepSendClaimPresenter;
    }
}
