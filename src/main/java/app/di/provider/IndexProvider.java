package app.di.provider;

import app.galleno.list.KmesListViewModel;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the KmesListViewModel for the session component through the ComponentFactory held from
 * construction.
 */
public final class IndexProvider implements b_2 {
    public final ComponentFactory component;

    public IndexProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // Every get call asks the factory again, and the result is passed to w.d first.
        KmesListViewModel kmesListViewModel = component.provideKmesListViewModel();
        w.d(kmesListViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return kmesListViewModel;
    }
}
