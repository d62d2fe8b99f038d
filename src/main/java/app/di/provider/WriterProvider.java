package app.di.provider;

import app.claim.pdf.ClaimPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Returns ComponentFactory's ClaimPresenter on every get(), throwing NullPointerException on null.
 * SessionComponent wraps this factory in DoubleCheck as writerProvider, apart from the
 * ClaimPresenterHolder.
 */
public final class WriterProvider implements Factory {
    public final ComponentFactory component;

    public WriterProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ClaimPresenter claimPresenter = component.provideClaimPresenter();
        Preconditions.checkNotNull(claimPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return claimPresenter;
    }
}
