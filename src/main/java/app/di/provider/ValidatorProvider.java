package app.di.provider;

import app.claim.files.ReferencePresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the claim files ReferencePresenter. A different ReferencePresenter class from the claim
 * dictionary package is supplied separately.
 */
public final class ValidatorProvider implements b_2 {
    public final ComponentFactory component;

    public ValidatorProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory method name says ClaimFiles to keep the two same-named presenter types
        // apart.
        ReferencePresenter referencePresenter = component.provideClaimFilesReferencePresenter();
        w.d(referencePresenter, "Cannot return null from a non-@Nullable @Provides method");
        return referencePresenter;
    }
}
