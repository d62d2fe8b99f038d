package app.di.provider;

import app.appointment.booking.TicketPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the TicketPresenter from the appointment booking package through the ComponentFactory
 * given at construction.
 */
public final class TransformerProvider implements b_2 {
    public final ComponentFactory component;

    public TransformerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        TicketPresenter ticketPresenter = component.provideTicketPresenter();
        w.d(ticketPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return ticketPresenter;
    }
}
