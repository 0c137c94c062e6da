package app.buffer;

import java.nio.ByteBuffer;

import media.MediaTypes;

public abstract class BufferReader {
    public int bufferOffset;
    public ByteBuffer tokenIterator;
    public int currentTag;
    public int offset;

    /**
     * Creates the shared MediaTypes instance the first time any reader is constructed.
     */
    public BufferReader() {
        if (MediaTypes.instance == null) {
            MediaTypes.instance = new MediaTypes();
        }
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
