/*
 * Dagger factory that asks the shared ComponentFactory for an EcpStateFragment each time get() is
 * called and hands that object to the injection site.
 */
package app.di.provider;

import app.auth.ecp.EcpStateFragment;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class AnalyticsProvider implements Factory {
  final public ComponentFactory component;

  public AnalyticsProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    EcpStateFragment ecpStateFragment = this.component.provideEcpStateFragment();
    // A null from the component throws NullPointerException with this message, so a null never
    // reaches the injection site.
    Preconditions.checkNotNull(ecpStateFragment, "Cannot return null from a non-@Nullable @Provides method");
    return ecpStateFragment;
  }
}
