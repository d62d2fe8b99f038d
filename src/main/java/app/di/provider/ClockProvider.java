package app.di.provider;

import app.messages.MessagesPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the MessagesPresenter to SessionComponent through the ComponentFactory given at
 * construction.
 */
public final class ClockProvider implements b_2 {
    public final ComponentFactory component;

    public ClockProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        MessagesPresenter messagesPresenter = component.provideMessagesPresenter();
        w.d(messagesPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return messagesPresenter;
    }
}
