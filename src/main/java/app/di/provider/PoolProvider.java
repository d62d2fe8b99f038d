package app.di.provider;

import app.talsator.claim.TalsaTorStepFivePresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the TalsaTorStepFivePresenter from the talsator claim package through the
 * ComponentFactory it received at construction.
 */
public final class PoolProvider implements Factory {
    public final ComponentFactory component;

    public PoolProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned to SessionComponent.
        TalsaTorStepFivePresenter talsaTorStepFivePresenter = component.provideTalsaTorStepFivePresenter();
        Preconditions.checkNotNull(talsaTorStepFivePresenter, "Cannot return null from a non-@Nullable @Provides method");
        return talsaTorStepFivePresenter;
    }
}
