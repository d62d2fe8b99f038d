/*
 * Returns ComponentFactory's ReceptionDeleteState on each get(), or throws NullPointerException on
 * null. SessionComponent keeps the first instance through DoubleCheck under resourceProvider,
 * beside the ReceptionListModel in tokenProvider.
 */
package app.di.provider;

import app.reception.ui.ReceptionDeleteState;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ResourceProvider implements Factory {
    public final ComponentFactory component;

    public ResourceProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ReceptionDeleteState receptionDeleteState = component.provideReceptionDeleteState();
        Preconditions.checkNotNull(receptionDeleteState, "Cannot return null from a non-@Nullable @Provides method");
        return receptionDeleteState;
    }
}
