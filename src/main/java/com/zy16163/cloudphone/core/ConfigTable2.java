/*
 * Reads typed fields from a table stored in a ByteBuffer, using FlatTable's slot lookup. Each
 * getter asks fieldOffset for its slot. A result of zero means the field is absent, and the getter
 * then returns 0 or false without reading the buffer. init or reinit must point the reader at a
 * table before any getter is used.
 */
package com.zy16163.cloudphone.core;

import java.nio.ByteBuffer;

public final class ConfigTable2 extends FlatTable {
    public ConfigTable2 init(int position, ByteBuffer byteBuffer) {
        reinit(position, byteBuffer);
        return this;
    }

    public void reinit(int position, ByteBuffer byteBuffer) {
        reset(position, byteBuffer);
    }

    /**
     * Slot 16 holds a vector of 4-byte ints, so index 2 reads the int at vectorStart(offset) + 8.
     * Callers keep the index below getItemCount, because it is not checked here.
     */
    public int getIntItem(int index) {
        int offset = fieldOffset(16);
        if (offset != 0) {
            return this.buffer.getInt(vectorStart(offset) + (index * 4));
        }
        return 0;
    }

    public int getItemCount() {
        int offset = fieldOffset(16);
        if (offset != 0) {
            return vectorLength(offset);
        }
        return 0;
    }

    public boolean isEnabled() {
        int offset = fieldOffset(6);
        // Returns true only when the field is present and its byte is non-zero.
        return (offset == 0 || this.buffer.get(offset + this.position) == 0) ? false : true;
    }

    public short getShortA() {
        int offset = fieldOffset(14);
        if (offset != 0) {
            return this.buffer.getShort(offset + this.position);
        }
        return (short) 0;
    }

    public int getIntA() {
        int offset = fieldOffset(4);
        if (offset != 0) {
            return this.buffer.getInt(offset + this.position);
        }
        return 0;
    }

    public short getShortB() {
        int offset = fieldOffset(8);
        if (offset != 0) {
            return this.buffer.getShort(offset + this.position);
        }
        return (short) 0;
    }

    public short getShortC() {
        int offset = fieldOffset(12);
        if (offset != 0) {
            return this.buffer.getShort(offset + this.position);
        }
        return (short) 0;
    }
}
