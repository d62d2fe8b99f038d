/*
 * Asks ComponentFactory for the app.claim.files ReferenceSpinners on every get() and refuses null.
 * Its DoubleCheck wrapper in SessionComponent is handlerProvider.
 */
package app.di.provider;

import app.claim.files.ReferenceSpinners;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class HandlerProvider implements Factory {
    public final ComponentFactory component;

    public HandlerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ReferenceSpinners referenceSpinners = component.provideReferenceSpinners();
        Preconditions.checkNotNull(referenceSpinners, "Cannot return null from a non-@Nullable @Provides method");
        return referenceSpinners;
    }
}
