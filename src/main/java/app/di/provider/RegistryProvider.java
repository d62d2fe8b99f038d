/*
 * Returns the ReceptionFragment that ComponentFactory provides, throwing NullPointerException if
 * it is null. SessionComponent caches it behind registryProvider with DoubleCheck.
 */
package app.di.provider;

import app.appeal.files.ReceptionFragment;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RegistryProvider implements Factory {
    public final ComponentFactory component;

    public RegistryProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ReceptionFragment receptionFragment = component.provideReceptionFragment();
        Preconditions.checkNotNull(receptionFragment, "Cannot return null from a non-@Nullable @Provides method");
        return receptionFragment;
    }
}
