/*
 * Dagger factory that asks the shared ComponentFactory for a ClaimStepState each time get() is
 * called and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.ClaimStepState;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class AppSettingsProvider implements Factory {
  final public ComponentFactory component;

  public AppSettingsProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ClaimStepState claimStepState = this.component.provideClaimStepState();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(claimStepState, "Cannot return null from a non-@Nullable @Provides method");
    return claimStepState;
  }
}
