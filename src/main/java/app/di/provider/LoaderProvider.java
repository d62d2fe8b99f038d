package app.di.provider;

import p.a.a.remoteinfo.RemoteInfoPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the RemoteInfoPresenter to SessionComponent through the ComponentFactory given at
 * construction.
 */
public final class LoaderProvider implements b_2 {
    public final ComponentFactory component;

    public LoaderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        RemoteInfoPresenter remoteInfoPresenter = component.provideRemoteInfoPresenter();
        w.d(remoteInfoPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return remoteInfoPresenter;
    }
}
