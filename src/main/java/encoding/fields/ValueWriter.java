/*
 * Writes values keyed by FieldDescriptor; each call returns a ValueWriter so calls can chain.
 */
package encoding.fields;

import java.io.IOException;

public interface ValueWriter {

  public ValueWriter writeObject(FieldDescriptor field, Object value) throws IOException;

  public ValueWriter writeLong(FieldDescriptor field, long value) throws IOException;
}
