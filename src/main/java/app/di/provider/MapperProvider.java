package app.di.provider;

import app.claim.files.ClaimReasonSpinners;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ClaimReasonSpinners from the claim files package through the ComponentFactory given
 * at construction.
 */
public final class MapperProvider implements b_2 {
    public final ComponentFactory component;

    public MapperProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        ClaimReasonSpinners claimReasonSpinners = component.provideClaimReasonSpinners();
        w.d(claimReasonSpinners, "Cannot return null from a non-@Nullable @Provides method");
        return claimReasonSpinners;
    }
}
