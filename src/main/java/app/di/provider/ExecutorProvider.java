/*
 * Each get() returns the SalaryState from ComponentFactory, or throws NullPointerException if it
 * is null. SessionComponent caches it behind executorProvider.
 */
package app.di.provider;

import app.salary.SalaryState;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ExecutorProvider implements Factory {
    public final ComponentFactory component;

    public ExecutorProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        SalaryState salaryState = component.provideSalaryState();
        Preconditions.checkNotNull(salaryState, "Cannot return null from a non-@Nullable @Provides method");
        return salaryState;
    }
}
