package app.di.provider;

import app.galleno.request.ReferenceSpinnerPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the ReferenceSpinnerPresenter from the kmes request package. MetricsProvider supplies a
 * different class with the same simple name.
 */
public final class ConfigProvider implements Factory {
    public final ComponentFactory component;

    public ConfigProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory method name says kmes so it is not mixed up with the zennora presenter.
        ReferenceSpinnerPresenter referenceSpinnerPresenter = component.provideKmesReferenceSpinnerPresenter();
        Preconditions.checkNotNull(referenceSpinnerPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return referenceSpinnerPresenter;
    }
}
