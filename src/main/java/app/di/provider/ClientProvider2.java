package app.di.provider;

import app.claim.dictionary.AddressPresenter;
import b.v.w;
import d.a.b_2;

final public class ClientProvider2 implements b_2 {
  final public ComponentFactory component;

  public ClientProvider2(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    AddressPresenter addressPresenter = this.component.provideAddressPresenter();
    // Fails fast when the component returns null, so the address presenter injected is never null
    // here.
    w.d(addressPresenter, "Cannot return null from a non-@Nullable @Provides method");
    return addressPresenter;
  }
}
