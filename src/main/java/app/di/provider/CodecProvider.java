package app.di.provider;

import app.talsator.claim.BankPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Supplies the BankPresenter from the talsator claim package through the ComponentFactory given at
 * construction.
 */
public final class CodecProvider implements Factory {
    public final ComponentFactory component;

    public CodecProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        BankPresenter bankPresenter = component.provideBankPresenter();
        Preconditions.checkNotNull(bankPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return bankPresenter;
    }
}
