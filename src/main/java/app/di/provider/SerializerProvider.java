package app.di.provider;

import app.claim.data.PersDataPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the PersDataPresenter from the claim data package through the ComponentFactory given at
 * construction.
 */
public final class SerializerProvider implements b_2 {
    public final ComponentFactory component;

    public SerializerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        PersDataPresenter persDataPresenter = component.providePersDataPresenter();
        w.d(persDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return persDataPresenter;
    }
}
