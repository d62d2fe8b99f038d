/*
 * Gets ClaimReasonSpinners from ComponentFactory on each get() and throws NullPointerException on
 * null. SessionComponent hands this factory the same module instance it reads from
 * this.componentModule.
 */
package app.di.provider;

import app.claim.files.ClaimReasonSpinners;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MapperProvider implements Factory {
    public final ComponentFactory component;

    public MapperProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ClaimReasonSpinners claimReasonSpinners = component.provideClaimReasonSpinners();
        Preconditions.checkNotNull(claimReasonSpinners, "Cannot return null from a non-@Nullable @Provides method");
        return claimReasonSpinners;
    }
}
