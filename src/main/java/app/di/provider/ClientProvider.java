/*
 * Each get() asks ComponentFactory for the spinners and hands back the result as a plain Object.
 * This class holds no cache; SessionComponent wraps it in DoubleCheck, so only the first get()
 * through clientProvider runs this code.
 */
package app.di.provider;

import app.talsator.claim.DocumentAndCountrySpinners;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the DocumentAndCountrySpinners from the talsator claim package through the
 * ComponentFactory it received at construction.
 */
public final class ClientProvider implements Factory {
    public final ComponentFactory component;

    public ClientProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        DocumentAndCountrySpinners documentAndCountrySpinners = component.provideDocumentAndCountrySpinners();
        // Rejects a null result at once with NullPointerException, so a broken provide method
        // fails at the injection point.
        Preconditions.checkNotNull(documentAndCountrySpinners, "Cannot return null from a non-@Nullable @Provides method");
        return documentAndCountrySpinners;
    }
}
