/*
 * Dagger factory that asks the shared ComponentFactory for the claim dictionary ReferencePresenter
 * each time get() is called and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.ReferencePresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class NetworkProvider implements Factory {
  final public ComponentFactory component;

  public NetworkProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ReferencePresenter referencePresenter = this.component.provideClaimDictionaryReferencePresenter();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(referencePresenter, "Cannot return null from a non-@Nullable @Provides method");
    return referencePresenter;
  }
}
