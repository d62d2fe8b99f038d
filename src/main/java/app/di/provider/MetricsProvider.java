package app.di.provider;

import app.zennora.ui.ReferenceSpinnerPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the zennora ReferenceSpinnerPresenter. ConfigProvider supplies the kmes request
 * class that has the same simple name.
 */
public final class MetricsProvider implements Factory {
    public final ComponentFactory component;

    public MetricsProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // Both the import and the factory method are zennora-specific, so the two presenters
        // stay separate types.
        ReferenceSpinnerPresenter referenceSpinnerPresenter = component.provideZennoRaReferenceSpinnerPresenter();
        Preconditions.checkNotNull(referenceSpinnerPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return referenceSpinnerPresenter;
    }
}
