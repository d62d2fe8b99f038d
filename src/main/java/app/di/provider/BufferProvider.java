package app.di.provider;

import app.talsator.claim.TalsaTorStepPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the TalsaTorStepPresenter from the talsator claim package through the ComponentFactory
 * it received at construction.
 */
public final class BufferProvider implements Factory {
    public final ComponentFactory component;

    public BufferProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        TalsaTorStepPresenter talsaTorStepPresenter = component.provideTalsaTorStepPresenter();
        Preconditions.checkNotNull(talsaTorStepPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return talsaTorStepPresenter;
    }
}
