/*
 * Returns the ProfilePresenter from ComponentFactory, refusing null with NullPointerException.
 * SessionComponent.createResource reads it through the DoubleCheck-wrapped queueProvider, so
 * repeat calls get one instance.
 */
package app.di.provider;

import app.profile.ui.ProfilePresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class QueueProvider implements Factory {
    public final ComponentFactory component;

    public QueueProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ProfilePresenter profilePresenter = component.provideProfilePresenter();
        Preconditions.checkNotNull(profilePresenter, "Cannot return null from a non-@Nullable @Provides method");
        return profilePresenter;
    }
}
