/*
 * Returns the PersDataPresenter from ComponentFactory and refuses null with NullPointerException.
 * SessionComponent stores the DoubleCheck-wrapped form of this class as serializerProvider and
 * reuses the first result.
 */
package app.di.provider;

import app.claim.data.PersDataPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class SerializerProvider implements Factory {
    public final ComponentFactory component;

    public SerializerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        PersDataPresenter persDataPresenter = component.providePersDataPresenter();
        Preconditions.checkNotNull(persDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return persDataPresenter;
    }
}
