package encoding.fields;

import java.io.IOException;

/**
 * Takes the one value a value encoder writes; each write returns the writer, so calls can be
 * chained, and either may throw IOException.
 */
public interface PrimitiveWriter {

  public PrimitiveWriter writeString(String value) throws IOException;

  public PrimitiveWriter writeBoolean(boolean value) throws IOException;
}
