package app.di.provider;

import app.auth.ecp.EcpStateFragment;
import b.v.w;
import d.a.b_2;

final public class AnalyticsProvider implements b_2 {
  final public ComponentFactory component;

  public AnalyticsProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    EcpStateFragment ecpStateFragment = this.component.provideEcpStateFragment();
    // Fails fast when the component returns a null fragment, as this provider must never return
    // null.
    w.d(ecpStateFragment, "Cannot return null from a non-@Nullable @Provides method");
    return ecpStateFragment;
  }
}
