/*
 * Each get() returns the app.claim.files ReferencePresenter from
 * provideClaimFilesReferencePresenter, refusing null. The app.claim.dictionary class with the same
 * simple name is supplied separately, through throttleProvider.
 */
package app.di.provider;

import app.claim.files.ReferencePresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ValidatorProvider implements Factory {
    public final ComponentFactory component;

    public ValidatorProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ReferencePresenter referencePresenter = component.provideClaimFilesReferencePresenter();
        Preconditions.checkNotNull(referencePresenter, "Cannot return null from a non-@Nullable @Provides method");
        return referencePresenter;
    }
}
