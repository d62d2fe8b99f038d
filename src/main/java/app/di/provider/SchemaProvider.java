/*
 * Returns ComponentFactory's DisabilityListStore on every get() and throws NullPointerException
 * for null. SessionComponent wraps this class in DoubleCheck as schemaProvider, so one store
 * serves the component.
 */
package app.di.provider;

import app.disability.DisabilityListStore;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class SchemaProvider implements Factory {
    public final ComponentFactory component;

    public SchemaProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        DisabilityListStore disabilityListStore = component.provideDisabilityListStore();
        Preconditions.checkNotNull(disabilityListStore, "Cannot return null from a non-@Nullable @Provides method");
        return disabilityListStore;
    }
}
