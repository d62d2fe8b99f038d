package app.di.provider;

import app.appeal.files.AppealFileStorage;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the AppealFileStorage from the appeal files package through the ComponentFactory given
 * at construction.
 */
public final class StoreProvider implements b_2 {
    public final ComponentFactory component;

    public StoreProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        AppealFileStorage appealFileStorage = component.provideAppealFileStorage();
        w.d(appealFileStorage, "Cannot return null from a non-@Nullable @Provides method");
        return appealFileStorage;
    }
}
