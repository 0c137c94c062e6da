package app.buffer;

import java.nio.ByteBuffer;

import androidx.emoji2.text.flatbuffer.Utf8;

public abstract class BufferReader {
    public int bufferOffset;
    public ByteBuffer tokenIterator;
    public int currentTag;
    public int offset;

    /**
     * Creates the shared Utf8 instance the first time any reader is constructed.
     */
    public BufferReader() {
        Utf8.getDefault();
    }

    /**
     * i is relative to offset. Any i at or beyond bufferOffset yields 0 without reading the
     * buffer.
     */
    public final int getShortAt(int i) {
        int result;
        if (i < this.bufferOffset) {
            result = this.tokenIterator.getShort(this.offset + i);
        } else {
            result = 0;
        }
        return result;
    }
}
