/*
 * Dagger factory that asks the shared ComponentFactory for a ClaimSigner each time get() is called
 * and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.ClaimSigner;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class DatabaseProvider implements Factory {
  final public ComponentFactory component;

  public DatabaseProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ClaimSigner claimSigner = this.component.provideClaimSigner();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(claimSigner, "Cannot return null from a non-@Nullable @Provides method");
    return claimSigner;
  }
}
