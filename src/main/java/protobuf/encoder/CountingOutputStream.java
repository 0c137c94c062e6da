package protobuf.encoder;

import java.io.OutputStream;

/**
 * An OutputStream that discards its data and only counts the number of bytes written to it.
 */
public final class CountingOutputStream extends OutputStream {

    public long bytesWritten;

    @Override
    public final void write(int i) {
        bytesWritten++;
    }

    @Override
    public final void write(byte[] buffer) {
        // Only the length is counted; the bytes themselves are never read.
        bytesWritten += buffer.length;
    }

    @Override
    public final void write(byte[] buffer, int off, int len) {
        // The same bounds rules as OutputStream.write; off + len < 0 catches int overflow when
        // both values are large.
        if (off < 0 || off > buffer.length || len < 0 || off + len > buffer.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else {
            bytesWritten += len;
        }
    }
}
