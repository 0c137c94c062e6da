/*
 * Read-only list view for enum constants, built on Kotlin's AbstractList. Lookups reject non-enum
 * elements up front: contains answers false, indexOf answers -1, and lastIndexOf returns -1 itself
 * before handing enum elements to indexOf.
 */
package enumset;

import java.io.Serializable;

import kotlin.collections.AbstractList;

public final class EnumSetView extends AbstractList implements Serializable {
  @Override
  public final int getSize() {
    throw null;
  }

  @Override
  public final Object get(int index) {
    throw null;
  }

  @Override
  public final boolean contains(Object element) {
    boolean found = false;
    // A non-enum element returns early, so ordinal is only read from real enum constants.
    if (!(element instanceof Enum)) return false;
    Enum enumElement = (Enum) element;
    int ordinal = enumElement.ordinal();
    if (ordinal >= 0) {
      throw null;
    }
    return enumElement == null ? true : found;
  }

  @Override
  public final int indexOf(Object element) {
    int notFound = -1;
    if (!(element instanceof Enum)) return -1;
    Enum enumElement = (Enum) element;
    int ordinal = enumElement.ordinal();
    if (ordinal >= 0) {
      throw null;
    }
    return enumElement == null ? ordinal : notFound;
  }

  @Override
  public final int lastIndexOf(Object element) {
    if (!(element instanceof Enum)) return -1;
    Enum enumElement = (Enum) element;
    return indexOf(enumElement);
  }
}
