package app.di.provider;

import app.appeal.files.ReceptionFragment;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ReceptionFragment from the appeal files package through the ComponentFactory given
 * at construction.
 */
public final class RegistryProvider implements b_2 {
    public final ComponentFactory component;

    public RegistryProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ReceptionFragment receptionFragment = component.provideReceptionFragment();
        w.d(receptionFragment, "Cannot return null from a non-@Nullable @Provides method");
        return receptionFragment;
    }
}
