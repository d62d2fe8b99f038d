package app.di.provider;

import app.salary.SalaryState;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the SalaryState to SessionComponent through the ComponentFactory given at construction.
 */
public final class ExecutorProvider implements b_2 {
    public final ComponentFactory component;

    public ExecutorProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the non-null provides message before it is
        // returned.
        SalaryState salaryState = component.provideSalaryState();
        w.d(salaryState, "Cannot return null from a non-@Nullable @Provides method");
        return salaryState;
    }
}
