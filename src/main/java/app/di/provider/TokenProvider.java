/*
 * Returns ComponentFactory's ReceptionListModel on every get(), refusing null with
 * NullPointerException. SessionComponent wraps this class in DoubleCheck as tokenProvider, so the
 * model is created once per component.
 */
package app.di.provider;

import app.reception.ui.ReceptionListModel;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class TokenProvider implements Factory {
    public final ComponentFactory component;

    public TokenProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ReceptionListModel receptionListModel = component.provideReceptionListModel();
        Preconditions.checkNotNull(receptionListModel, "Cannot return null from a non-@Nullable @Provides method");
        return receptionListModel;
    }
}
