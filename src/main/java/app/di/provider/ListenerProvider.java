package app.di.provider;

import app.main.BadgesPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the BadgesPresenter. SessionComponent wraps this provider and reads it through
 * createSessionHandle.
 */
public final class ListenerProvider implements b_2 {
    public final ComponentFactory component;

    public ListenerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // Each get asks the factory again. The result is passed to w.d before it is returned.
        BadgesPresenter badgesPresenter = component.provideBadgesPresenter();
        w.d(badgesPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return badgesPresenter;
    }
}
