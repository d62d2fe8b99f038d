/*
 * Each get() calls provideQuaviNixAppealComponent. That method's result is typed and returned as
 * QuaviNixAppealPresenter, and a null result throws NullPointerException. This class holds no
 * cache; the DoubleCheck wrapper around parserProvider gives reuse.
 */
package app.di.provider;

import app.quavinix.appeal.QuaviNixAppealPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the QuaviNixAppealPresenter to SessionComponent through the ComponentFactory it
 * received at construction.
 */
public final class ParserProvider implements Factory {
    public final ComponentFactory component;

    public ParserProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        QuaviNixAppealPresenter quaviNixAppealPresenter = component.provideQuaviNixAppealComponent();
        Preconditions.checkNotNull(quaviNixAppealPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return quaviNixAppealPresenter;
    }
}
