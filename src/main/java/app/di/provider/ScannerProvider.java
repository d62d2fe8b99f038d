package app.di.provider;

import app.appeal.detail.AppealsPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the AppealsPresenter from the appeal detail package through the ComponentFactory given
 * at construction.
 */
public final class ScannerProvider implements b_2 {
    public final ComponentFactory component;

    public ScannerProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        AppealsPresenter appealsPresenter = component.provideAppealsPresenter();
        w.d(appealsPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return appealsPresenter;
    }
}
