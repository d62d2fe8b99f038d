package app.di.provider;

import app.disability.DisabilityListStore;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the DisabilityListStore to SessionComponent through the ComponentFactory given at
 * construction.
 */
public final class SchemaProvider implements b_2 {
    public final ComponentFactory component;

    public SchemaProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the non-null provides message before the caller
        // receives it.
        DisabilityListStore disabilityListStore = component.provideDisabilityListStore();
        w.d(disabilityListStore, "Cannot return null from a non-@Nullable @Provides method");
        return disabilityListStore;
    }
}
