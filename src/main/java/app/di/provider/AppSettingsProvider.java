package app.di.provider;

import app.claim.dictionary.ClaimStepState;
import b.v.w;
import d.a.b_2;

final public class AppSettingsProvider implements b_2 {
  final public ComponentFactory component;

  public AppSettingsProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ClaimStepState claimStepState = this.component.provideClaimStepState();
    // Fails fast when the component returns null instead of letting a null claim step state reach
    // the injection site.
    w.d(claimStepState, "Cannot return null from a non-@Nullable @Provides method");
    return claimStepState;
  }
}
