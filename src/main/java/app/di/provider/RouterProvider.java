/*
 * Returns the PensionSpinnerPresenter from ComponentFactory, refusing a null result with
 * NullPointerException. SessionComponent memoizes it through DoubleCheck as routerProvider, so
 * later lookups reuse the first instance.
 */
package app.di.provider;

import app.claim.files.PensionSpinnerPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RouterProvider implements Factory {
    public final ComponentFactory component;

    public RouterProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        PensionSpinnerPresenter pensionSpinnerPresenter = component.providePensionSpinnerPresenter();
        Preconditions.checkNotNull(pensionSpinnerPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return pensionSpinnerPresenter;
    }
}
