/*
 * Returns ComponentFactory's KmesListViewModel on each get(); a null result throws
 * NullPointerException. SessionComponent caches the first instance through DoubleCheck as
 * indexProvider.
 */
package app.di.provider;

import app.galleno.list.KmesListViewModel;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class IndexProvider implements Factory {
    public final ComponentFactory component;

    public IndexProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        KmesListViewModel kmesListViewModel = component.provideKmesListViewModel();
        Preconditions.checkNotNull(kmesListViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return kmesListViewModel;
    }
}
