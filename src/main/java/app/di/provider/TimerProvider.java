package app.di.provider;

import app.talsator.claim.TalsaTorDataPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the TalsaTorDataPresenter from the talsator claim package through the ComponentFactory
 * it received at construction.
 */
public final class TimerProvider implements b_2 {
    public final ComponentFactory component;

    public TimerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        TalsaTorDataPresenter talsaTorDataPresenter = component.provideTalsaTorDataPresenter();
        w.d(talsaTorDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return talsaTorDataPresenter;
    }
}
