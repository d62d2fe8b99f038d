/*
 * Each get() returns the AppealsPresenter from ComponentFactory, throwing NullPointerException if
 * it is null. SessionComponent caches it under scannerProvider.
 */
package app.di.provider;

import app.appeal.detail.AppealsPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ScannerProvider implements Factory {
    public final ComponentFactory component;

    public ScannerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        AppealsPresenter appealsPresenter = component.provideAppealsPresenter();
        Preconditions.checkNotNull(appealsPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return appealsPresenter;
    }
}
