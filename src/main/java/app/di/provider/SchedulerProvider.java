package app.di.provider;

import app.talsator.claim.TalsaTorReferenceStore;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the TalsaTorReferenceStore from the talsator claim package through the ComponentFactory
 * it received at construction.
 */
public final class SchedulerProvider implements Factory {
    public final ComponentFactory component;

    public SchedulerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        TalsaTorReferenceStore talsaTorReferenceStore = component.provideTalsaTorReferenceStore();
        Preconditions.checkNotNull(talsaTorReferenceStore, "Cannot return null from a non-@Nullable @Provides method");
        return talsaTorReferenceStore;
    }
}
