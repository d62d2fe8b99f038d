package app.di.provider;

import app.auth.ecp.LoginPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the LoginPresenter from the auth ecp package through the ComponentFactory given at
 * construction.
 */
public final class CacheProvider implements b_2 {
    public final ComponentFactory component;

    public CacheProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result is passed to w.d with the non-null provides message before it is
        // returned.
        LoginPresenter loginPresenter = component.provideLoginPresenter();
        w.d(loginPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return loginPresenter;
    }
}
