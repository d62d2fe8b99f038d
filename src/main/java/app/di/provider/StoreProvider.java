/*
 * Returns the AppealFileStorage from ComponentFactory on each get(), throwing NullPointerException
 * if it is null. SessionComponent caches it through DoubleCheck under storeProvider.
 */
package app.di.provider;

import app.appeal.files.AppealFileStorage;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class StoreProvider implements Factory {
    public final ComponentFactory component;

    public StoreProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        AppealFileStorage appealFileStorage = component.provideAppealFileStorage();
        Preconditions.checkNotNull(appealFileStorage, "Cannot return null from a non-@Nullable @Provides method");
        return appealFileStorage;
    }
}
