/*
 * Dagger factory that asks the shared ComponentFactory for an AddressPresenter each time get() is
 * called and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.AddressPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class ClientProvider2 implements Factory {
  final public ComponentFactory component;

  public ClientProvider2(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    AddressPresenter addressPresenter = this.component.provideAddressPresenter();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(addressPresenter, "Cannot return null from a non-@Nullable @Provides method");
    return addressPresenter;
  }
}
