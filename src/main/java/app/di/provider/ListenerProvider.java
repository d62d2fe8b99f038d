/*
 * Each get() returns the BadgesPresenter from ComponentFactory, or throws NullPointerException on
 * null. SessionComponent.createSessionHandle reads it through the DoubleCheck-wrapped
 * listenerProvider.
 */
package app.di.provider;

import app.main.BadgesPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ListenerProvider implements Factory {
    public final ComponentFactory component;

    public ListenerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        BadgesPresenter badgesPresenter = component.provideBadgesPresenter();
        Preconditions.checkNotNull(badgesPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return badgesPresenter;
    }
}
