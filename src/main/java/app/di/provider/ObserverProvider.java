package app.di.provider;

import app.appointment.booking.AppointmentPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the AppointmentPresenter from the appointment booking package through the
 * ComponentFactory it received at construction.
 */
public final class ObserverProvider implements b_2 {
    public final ComponentFactory component;

    public ObserverProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        AppointmentPresenter appointmentPresenter = component.provideAppointmentPresenter();
        w.d(appointmentPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return appointmentPresenter;
    }
}
