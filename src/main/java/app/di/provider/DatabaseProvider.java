package app.di.provider;

import app.claim.dictionary.ClaimSigner;
import b.v.w;
import d.a.b_2;

final public class DatabaseProvider implements b_2 {
  final public ComponentFactory component;

  public DatabaseProvider(ComponentFactory component) {
    this.component = component;
  }

  @Override
  public Object get() {
    ClaimSigner claimSigner = this.component.provideClaimSigner();
    // Fails fast if the component yields a null signer, since this provider may not hand out null.
    w.d(claimSigner, "Cannot return null from a non-@Nullable @Provides method");
    return claimSigner;
  }
}
