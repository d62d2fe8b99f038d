/*
 * Dagger factory that asks the shared ComponentFactory for an EmploymentHistoryViewModel each time
 * get() is called and hands that object to the injection site.
 */
package app.di.provider;

import employmenthistory.ui.EmploymentHistoryViewModel;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class LocationProvider implements Factory {
  final public ComponentFactory component;

  public LocationProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    EmploymentHistoryViewModel employmentHistoryViewModel = this.component.provideEmploymentHistoryViewModel();
    // A null from the component throws NullPointerException with this message, so a null view
    // model never reaches the injection site.
    Preconditions.checkNotNull(employmentHistoryViewModel, "Cannot return null from a non-@Nullable @Provides method");
    return employmentHistoryViewModel;
  }
}
