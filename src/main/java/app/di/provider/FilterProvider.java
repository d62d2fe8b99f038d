/*
 * Returns the StepFourPresenter from ComponentFactory, refusing null with NullPointerException.
 * SessionComponent stores this factory, wrapped in DoubleCheck, as filterProvider.
 */
package app.di.provider;

import app.claim.pdf.StepFourPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class FilterProvider implements Factory {
    public final ComponentFactory component;

    public FilterProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        StepFourPresenter stepFourPresenter = component.provideStepFourPresenter();
        Preconditions.checkNotNull(stepFourPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return stepFourPresenter;
    }
}
