package app.di.provider;

import app.claim.dictionary.ReferencePresenter;
import b.v.w;
import d.a.b_2;

final public class NetworkProvider implements b_2 {
  final public ComponentFactory component;

  public NetworkProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ReferencePresenter referencePresenter = this.component.provideReferencePresenter();
    // Fails fast when the component returns null, so every injection of this presenter gets a real
    // instance.
    w.d(referencePresenter, "Cannot return null from a non-@Nullable @Provides method");
    return referencePresenter;
  }
}
