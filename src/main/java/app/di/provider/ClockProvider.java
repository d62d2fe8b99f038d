/*
 * Returns ComponentFactory's MessagesPresenter on each get(). It fails fast with
 * NullPointerException if the factory returns null, and relies on SessionComponent's DoubleCheck
 * wrapper for reuse.
 */
package app.di.provider;

import app.messages.MessagesPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ClockProvider implements Factory {
    public final ComponentFactory component;

    public ClockProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        MessagesPresenter messagesPresenter = component.provideMessagesPresenter();
        Preconditions.checkNotNull(messagesPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return messagesPresenter;
    }
}
