/*
 * Dagger factory that asks the shared ComponentFactory for a ChangeUserDataPresenter each time
 * get() is called and hands that object to the injection site.
 */
package app.di.provider;

import app.claim.dictionary.ChangeUserDataPresenter;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

final public class RepositoryProvider implements Factory {
  final public ComponentFactory component;

  public RepositoryProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ChangeUserDataPresenter changeUserDataPresenter = this.component.provideChangeUserDataPresenter();
    // A null from the component throws NullPointerException with this message, so a null presenter
    // never reaches the injection site.
    Preconditions.checkNotNull(changeUserDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
    return changeUserDataPresenter;
  }
}
