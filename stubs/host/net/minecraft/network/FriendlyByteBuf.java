// Stand-in for Minecraft's FriendlyByteBuf (a growable byte buffer), written for this mod's calls; not the real game.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public final class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readerIndex;

    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
            // Throws IllegalStateException after a fifth continued byte, where the game throws a
            // plain RuntimeException with the same message.
            if (shift >= 28) {
                throw new IllegalStateException("VarInt too big");
            }
        }
    }

    public void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            written.write(value >>> shift);
        }
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    public void writeBytes(byte[] bytes) {
        written.write(bytes, 0, bytes.length);
    }

    public void readBytes(byte[] into) {
        for (int i = 0; i < into.length; i++) {
            into[i] = readByte();
        }
    }

    private byte readByte() {
        if (readerIndex >= readable.length) {
            readable = written.toByteArray();
        }
        if (readerIndex >= readable.length) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        return readable[readerIndex++];
    }
}
