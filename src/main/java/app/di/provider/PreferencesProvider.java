package app.di.provider;

import app.claim.dictionary.ReferenceSpinnerBinder;
import b.v.w;
import d.a.b_2;

final public class PreferencesProvider implements b_2 {
  final public ComponentFactory component;

  public PreferencesProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ReferenceSpinnerBinder referenceSpinnerBinder = this.component.provideReferenceSpinnerBinder();
    // Fails fast if the component returns a null binder; the message names the non-nullable
    // provides contract.
    w.d(referenceSpinnerBinder, "Cannot return null from a non-@Nullable @Provides method");
    return referenceSpinnerBinder;
  }
}
