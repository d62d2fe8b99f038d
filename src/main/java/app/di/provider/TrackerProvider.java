package app.di.provider;

import app.norvatro.list.NorvaTroPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the NorvaTroPresenter from the temporary disability list package through the
 * ComponentFactory it received at construction.
 */
public final class TrackerProvider implements b_2 {
    public final ComponentFactory component;

    public TrackerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned to SessionComponent.
        NorvaTroPresenter norvaTroPresenter = component.provideNorvaTroPresenter();
        w.d(norvaTroPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return norvaTroPresenter;
    }
}
