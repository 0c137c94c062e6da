package auth2;

import app.support.f_2;

import java.util.Arrays;

import p4.b_2;

public final class EmptyOptions implements b_2 {

  public static final EmptyOptions INSTANCE = new EmptyOptions();

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof EmptyOptions)) {
      return false;
    }
    return (f_2.o(null, null) && f_2.o(null, null))
        && f_2.o(null, null)
        && f_2.o(null, null)
        && f_2.o(null, null);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {false, false, null, false, false, null, null, null, null});
  }
}
