/*
 * Each get() asks the shared ComponentFactory for a LoginPresenter and returns it.
 * SessionComponent wraps this class in DoubleCheck, so within one component only the first request
 * reaches this code.
 */
package app.di.provider;

import app.auth.ecp.LoginPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class CacheProvider implements Factory {
    public final ComponentFactory component;

    public CacheProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        LoginPresenter loginPresenter = component.provideLoginPresenter();
        // A null from the factory throws NullPointerException with this message here, not later in
        // the caller.
        Preconditions.checkNotNull(loginPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return loginPresenter;
    }
}
