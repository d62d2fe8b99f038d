package app.di.provider;

import app.norvatro.list.NorvaTroPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the NorvaTroPresenter from the temporary disability list package through the
 * ComponentFactory it received at construction.
 */
public final class TrackerProvider implements Factory {
    public final ComponentFactory component;

    public TrackerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned to SessionComponent.
        NorvaTroPresenter norvaTroPresenter = component.provideNorvaTroPresenter();
        Preconditions.checkNotNull(norvaTroPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return norvaTroPresenter;
    }
}
