package spec;

import encoding.fields.FieldDescriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a FieldDescriptor: a field name plus its properties, one annotation per annotation type.
 */
public final class FieldSpec {
  public final String name;
  public final int kind;
  public Map properties = null;

  public FieldSpec(String name, int kind) {
    this.name = name;
    this.kind = kind;
  }

  /** A later annotation of the same type replaces the earlier one. */
  public FieldSpec withProperty(Annotation property) {
    if (properties == null) {
      properties = new HashMap();
    }
    properties.put(property.annotationType(), property);
    return this;
  }

  /** The descriptor gets its own unmodifiable copy, so the builder can go on being used. */
  public FieldDescriptor build() {
    return new FieldDescriptor(properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(properties)), name);
  }
}
