package app.di.provider;

import app.claim.files.ReferenceSpinners;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ReferenceSpinners from the claim files package through the ComponentFactory given
 * at construction.
 */
public final class HandlerProvider implements b_2 {
    public final ComponentFactory component;

    public HandlerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ReferenceSpinners referenceSpinners = component.provideReferenceSpinners();
        w.d(referenceSpinners, "Cannot return null from a non-@Nullable @Provides method");
        return referenceSpinners;
    }
}
