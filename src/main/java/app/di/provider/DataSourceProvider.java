package app.di.provider;

import app.insurance.experience.ExperienceViewModel;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the ExperienceViewModel for the session component by asking the shared ComponentFactory
 * each time get is called.
 */
public final class DataSourceProvider implements b_2 {
    public final ComponentFactory component;

    public DataSourceProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The result passes through w.d with the standard non-null provides message before it is
        // returned.
        ExperienceViewModel experienceViewModel = component.provideExperienceViewModel();
        w.d(experienceViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return experienceViewModel;
    }
}
