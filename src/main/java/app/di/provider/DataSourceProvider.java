/*
 * Gets the ExperienceViewModel from ComponentFactory on every get(). A null result becomes a
 * NullPointerException carrying the message below, and the DoubleCheck wrapper in SessionComponent
 * keeps the first instance.
 */
package app.di.provider;

import app.insurance.experience.ExperienceViewModel;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DataSourceProvider implements Factory {
    public final ComponentFactory component;

    public DataSourceProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        ExperienceViewModel experienceViewModel = component.provideExperienceViewModel();
        Preconditions.checkNotNull(experienceViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return experienceViewModel;
    }
}
