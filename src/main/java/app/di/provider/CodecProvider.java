package app.di.provider;

import app.talsator.claim.BankPresenter;
import b.v.w;
import d.a.b_2;

/**
 * Supplies the BankPresenter from the talsator claim package through the ComponentFactory given at
 * construction.
 */
public final class CodecProvider implements b_2 {
    public final ComponentFactory component;

    public CodecProvider(ComponentFactory componentFactory) {
        this.component = componentFactory;
    }

    @Override
    public Object get() {
        // The factory result goes through w.d with the standard non-null provides message before
        // it is returned.
        BankPresenter bankPresenter = component.provideBankPresenter();
        w.d(bankPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return bankPresenter;
    }
}
