/*
 * Dagger factory that asks the shared ComponentFactory for a PelveLioStore each time get() is
 * called and hands that object to the injection site.
 */
package app.di.provider;

import app.pelvelio.PelveLioStore;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class ValidatorProvider2 implements Factory {
  final public ComponentFactory component;

  public ValidatorProvider2(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    PelveLioStore pelveLioStore = this.component.providePelveLioStore();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(pelveLioStore, "Cannot return null from a non-@Nullable @Provides method");
    return pelveLioStore;
  }
}
