package app.di.provider;

import app.talsator.claim.TalsaTorDataPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the TalsaTorDataPresenter from the talsator claim package through the ComponentFactory
 * it received at construction.
 */
public final class TimerProvider implements Factory {
    public final ComponentFactory component;

    public TimerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        TalsaTorDataPresenter talsaTorDataPresenter = component.provideTalsaTorDataPresenter();
        Preconditions.checkNotNull(talsaTorDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return talsaTorDataPresenter;
    }
}
