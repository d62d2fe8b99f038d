package app.di.provider;

import app.reception.ui.ReceptionListModel;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ReceptionListModel from the reception ui package through the ComponentFactory given
 * at construction.
 */
public final class TokenProvider implements b_2 {
    public final ComponentFactory component;

    public TokenProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ReceptionListModel receptionListModel = component.provideReceptionListModel();
        w.d(receptionListModel, "Cannot return null from a non-@Nullable @Provides method");
        return receptionListModel;
    }
}
