/*
 * Returns the RemoteInfoPresenter from ComponentFactory on each get(), refusing null with
 * NullPointerException. SessionComponent keeps one instance per component under loaderProvider.
 */
package app.di.provider;

import p.a.a.remoteinfo.RemoteInfoPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class LoaderProvider implements Factory {
    public final ComponentFactory component;

    public LoaderProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        RemoteInfoPresenter remoteInfoPresenter = component.provideRemoteInfoPresenter();
        Preconditions.checkNotNull(remoteInfoPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return remoteInfoPresenter;
    }
}
