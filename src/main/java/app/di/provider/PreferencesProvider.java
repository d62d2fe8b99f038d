/*
 * Dagger factory that asks the shared ComponentFactory for a ReferenceSpinnerBinder each time
 * get() is called and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.ReferenceSpinnerBinder;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class PreferencesProvider implements Factory {
  final public ComponentFactory component;

  public PreferencesProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ReferenceSpinnerBinder referenceSpinnerBinder = this.component.provideReferenceSpinnerBinder();
    // A null from the component throws NullPointerException with this message, so a null binder
    // never reaches the injection site.
    Preconditions.checkNotNull(referenceSpinnerBinder, "Cannot return null from a non-@Nullable @Provides method");
    return referenceSpinnerBinder;
  }
}
