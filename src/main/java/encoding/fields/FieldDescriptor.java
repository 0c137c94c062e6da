/*
 * Pairs a field name with a raw property map, and both parts decide equality and hashing, so two
 * descriptors with the same name but different maps are unequal. Static helpers build a descriptor
 * with an empty map, or a FieldSpec from a name and a fixed constant.
 */
package encoding.fields;

import java.util.Collections;
import java.util.Map;

import spec.FieldSpec;

public final class FieldDescriptor {
  /**
   * @return A spec for the given field name.
   */
  public static FieldSpec defaultSpec(String value) {
    return new FieldSpec(value, 0x1d);
  }

  public static FieldDescriptor withName(String name) {
    return new FieldDescriptor(Collections.emptyMap(), name);
  }

  /**
   * <p>
   * Field name
   * </p>.
   */
  public final String name;

  /**
   * <p>
   * Property map
   * </p>.
   */
  public final Map properties;

  public FieldDescriptor(Map properties, String name) {
    this.name = name;
    this.properties = properties;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj instanceof FieldDescriptor) {
      FieldDescriptor o = (FieldDescriptor) obj;
      // name is dereferenced directly, so equals and hashCode need a non-null name.
      if (name.equals(o.name) && properties.equals(o.properties)) return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return (name.hashCode() * 31) + properties.hashCode();
  }

  @Override
  public final String toString() {
    return "FieldDescriptor{" + "name=" + name + ", properties=" + (properties.values())
        + '}';
  }
}
