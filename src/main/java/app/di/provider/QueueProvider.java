package app.di.provider;

import app.profile.ui.ProfilePresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ProfilePresenter. SessionComponent wraps this provider and reads it through
 * createResource.
 */
public final class QueueProvider implements b_2 {
    public final ComponentFactory component;

    public QueueProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // Each get asks the factory again. The result is passed to w.d before it is returned.
        ProfilePresenter profilePresenter = component.provideProfilePresenter();
        w.d(profilePresenter, "Cannot return null from a non-@Nullable @Provides method");
        return profilePresenter;
    }
}
