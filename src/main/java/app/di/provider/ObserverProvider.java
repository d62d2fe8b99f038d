/*
 * Returns ComponentFactory's AppointmentPresenter on every get(), failing with
 * NullPointerException if it is null. SessionComponent wraps this class in DoubleCheck as
 * observerProvider, so the factory is asked once.
 */
package app.di.provider;

import app.appointment.booking.AppointmentPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ObserverProvider implements Factory {
    public final ComponentFactory component;

    public ObserverProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        AppointmentPresenter appointmentPresenter = component.provideAppointmentPresenter();
        Preconditions.checkNotNull(appointmentPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return appointmentPresenter;
    }
}
