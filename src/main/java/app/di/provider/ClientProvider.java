package app.di.provider;

import app.talsator.claim.DocumentAndCountrySpinners;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the DocumentAndCountrySpinners from the talsator claim package through the
 * ComponentFactory it received at construction.
 */
public final class ClientProvider implements b_2 {
    public final ComponentFactory component;

    public ClientProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned to SessionComponent.
        DocumentAndCountrySpinners documentAndCountrySpinners = component.provideDocumentAndCountrySpinners();
        w.d(documentAndCountrySpinners, "Cannot return null from a non-@Nullable @Provides method");
        return documentAndCountrySpinners;
    }
}
