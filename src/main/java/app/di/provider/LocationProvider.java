package app.di.provider;

import employmenthistory.ui.EmploymentHistoryViewModel;
import b.v.w;
import d.a.b_2;

final public class LocationProvider implements b_2 {
  final public ComponentFactory component;

  public LocationProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    EmploymentHistoryViewModel employmentHistoryViewModel = this.component.provideEmploymentHistoryViewModel();
    // Fails fast if the component returns a null view model, so injected employment history
    // screens always get one.
    w.d(employmentHistoryViewModel, "Cannot return null from a non-@Nullable @Provides method");
    return employmentHistoryViewModel;
  }
}
