package app.di.provider;

import app.claim.dictionary.ChangeUserDataPresenter;
import b.v.w;
import d.a.b_2;

final public class RepositoryProvider implements b_2 {
  final public ComponentFactory component;

  public RepositoryProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ChangeUserDataPresenter changeUserDataPresenter = this.component.provideChangeUserDataPresenter();
    // Fails fast on a null presenter from the component; callers of get() never see null from this
    // provider.
    w.d(changeUserDataPresenter, "Cannot return null from a non-@Nullable @Provides method");
    return changeUserDataPresenter;
  }
}
