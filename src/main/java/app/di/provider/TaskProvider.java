package app.di.provider;

import app.talsator.claim.AddressSpinners;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the AddressSpinners from the talsator claim package through the ComponentFactory given
 * at construction.
 */
public final class TaskProvider implements Factory {
    public final ComponentFactory component;

    public TaskProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        AddressSpinners addressSpinners = component.provideAddressSpinners();
        Preconditions.checkNotNull(addressSpinners, "Cannot return null from a non-@Nullable @Provides method");
        return addressSpinners;
    }
}
