/*
 * Api options object with no settings: any two EmptyOptions instances compare equal and share one
 * fixed hash, so INSTANCE can stand in for any of them.
 */
package auth2;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import com.google.android.gms.common.api.Api;

public final class EmptyOptions implements Api.ApiOptions {

  public static final EmptyOptions INSTANCE = new EmptyOptions();

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof EmptyOptions)) {
      return false;
    }
    // Each check compares two nulls, so any other EmptyOptions always reaches true here.
    return (Objects.equal(null, null) && Objects.equal(null, null))
        && Objects.equal(null, null)
        && Objects.equal(null, null)
        && Objects.equal(null, null);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {false, false, null, false, false, null, null, null, null});
  }
}
