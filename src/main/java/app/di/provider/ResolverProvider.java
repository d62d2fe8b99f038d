/*
 * Gets the PensionInfoPresenter from ComponentFactory on every get() and fails fast on null with
 * NullPointerException. SessionComponent wraps this factory in DoubleCheck as resolverProvider, so
 * it runs once per component.
 */
package app.di.provider;

import app.pension.ui.PensionInfoPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ResolverProvider implements Factory {
    public final ComponentFactory component;

    public ResolverProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        PensionInfoPresenter pensionInfoPresenter = component.providePensionInfoPresenter();
        Preconditions.checkNotNull(pensionInfoPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return pensionInfoPresenter;
    }
}
