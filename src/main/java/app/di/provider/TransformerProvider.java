/*
 * Returns the TicketPresenter from ComponentFactory on each get(), or throws NullPointerException
 * on null. SessionComponent keeps one instance through DoubleCheck under transformerProvider.
 */
package app.di.provider;

import app.appointment.booking.TicketPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class TransformerProvider implements Factory {
    public final ComponentFactory component;

    public TransformerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        TicketPresenter ticketPresenter = component.provideTicketPresenter();
        Preconditions.checkNotNull(ticketPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return ticketPresenter;
    }
}
