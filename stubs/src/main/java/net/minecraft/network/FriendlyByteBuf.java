// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network.FriendlyByteBuf): a growable byte
// buffer with separate write and read positions (big-endian, as Netty's buffers), plus the
// Minecraft encodings this mod uses: var-ints, length-prefixed UTF-8 strings and byte arrays,
// UUIDs and resource locations.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    /** A buffer that reads the given bytes. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    /** Bytes written but not yet read. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** A copy of the unread bytes. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " reached writerIndex " + writerIndex);
        }
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("cannot read " + length + " bytes, " + readableBytes() + " readable");
        }
        byte[] bytes = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return bytes;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public FriendlyByteBuf writeLong(long value) {
        return writeInt((int) (value >>> 32)).writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** writeVarInt: 7 bits a byte, low bits first, the high bit set while more bytes follow */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeByteArray: var-int length, then the bytes */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray */
    public byte[] m_130052_() {
        // A length beyond the readable bytes throws IndexOutOfBoundsException from readBytes here,
        // while Minecraft checks the length first and throws Netty's DecoderException.
        return readBytes(m_130242_());
    }

    /** writeUtf with the default limit of 32767 characters */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /** writeUtf(text, maxLength): var-int byte length, then the UTF-8 bytes */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Minecraft throws Netty's EncoderException here and also rejects text whose UTF-8 bytes
        // exceed three per allowed character, while this stub throws IllegalArgumentException and
        // checks only the character count.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        // Minecraft throws DecoderException for these limits and also rejects a negative length up
        // front, while here a negative length reaches readBytes and throws
        // IndexOutOfBoundsException.
        if (byteLength > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + byteLength + " > " + maxLength * 3 + ")");
        }
        String text = new String(readBytes(byteLength), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeUUID: most then least significant bits */
    public FriendlyByteBuf m_130077_(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeResourceLocation: as its "namespace:path" string */
    public FriendlyByteBuf m_130085_(ResourceLocation location) {
        return m_130070_(location.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        String text = m_130136_(MAX_STRING_LENGTH);
        ResourceLocation location = ResourceLocation.m_135820_(text);
        // Minecraft builds the id with ResourceLocation's own checks and throws
        // ResourceLocationException on a bad id, while this stub throws IllegalStateException.
        if (location == null) {
            throw new IllegalStateException("Invalid resource location: " + text);
        }
        return location;
    }
}
