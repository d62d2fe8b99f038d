/*
 * Each get() returns ComponentFactory's ClaimPresenterHolder or throws NullPointerException on
 * null. SessionComponent memoizes the result under readerProvider, separate from the
 * ClaimPresenter held by writerProvider.
 */
package app.di.provider;

import app.claim.pdf.ClaimPresenterHolder;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ReaderProvider implements Factory {
    public final ComponentFactory component;

    public ReaderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ClaimPresenterHolder claimPresenterHolder = component.provideClaimPresenterHolder();
        Preconditions.checkNotNull(claimPresenterHolder, "Cannot return null from a non-@Nullable @Provides method");
        return claimPresenterHolder;
    }
}
