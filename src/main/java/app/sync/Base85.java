/*
 * Converts bytes to and from a base-85 ASCII text form. encode packs each 4 bytes into a
 * big-endian 32-bit value held in a long and writes it as 5 digits offset by 33. decode reverses
 * this: it adds up 5 digits using the weights in powers85 and writes 4 bytes, collecting output in
 * a growable Netty buffer. An all-zero group is shortened to 'z', and a trailing group of n bytes
 * becomes n+1 digits. appendChars and putBytes do the per-group digit and byte work.
 */
package app.sync;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import java.io.UnsupportedEncodingException;

/**
 * An implementation of Base85 coder
 */
public class Base85 {

    /**
     * Place weights of the 5 digits of a group, most significant first.
     */
    private static final long powers85[] = new long[] { 85 * 85 * 85 * 85, 85 * 85 * 85, 85 * 85, 85, 1 };

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 5 / 4);
        long l = 0;
        int n = 0;
        for (byte b : data) {
            // Byte n lands in bits 31-24, 23-16 and so on, so the group is big-endian; for example
            // bytes 0,0,0,1 give l = 1, written as four '!' and one '"'.
            l |= (long) (b & 0xFF) << (24 - n * 8);
            ++n;
            if (n >= 4) {
                if (l == 0) {
                    sb.append('z');
                } else {
                    appendChars(5, sb, l);
                }
                l = n = 0;
            }
        }

        // The missing low bytes are still zero, so only the first n+1 digits are kept; decode can
        // rebuild the n bytes from them.
        if (n > 0) {
            appendChars(n + 1, sb, l);
        }

        return sb.toString();
    }

    public static byte[] decode(String s) {
        ChannelBuffer bb = ChannelBuffers.dynamicBuffer();
        int p = 0;
        long l = 0;
        boolean valid;
        for (int k = 0; k < s.length(); k ++) {
            char c = s.charAt(k);
            switch (c) {
                case 0:
                case '\b':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                    // Control and whitespace characters are skipped and do not advance the group.
                    valid = false;
                    break;
                case 'z':
                    // 'z' is accepted only between groups; inside a group, decoding stops and the
                    // bytes decoded so far are returned.
                    if (p != 0) {
                        return toByteArray(bb);
                    }
                    bb.writeInt(0);
                    valid = false;
                    break;
                default:
                    // Any character outside '!' to 'u' ends decoding the same way.
                    if (c < 33 || c > 117) {
                        return toByteArray(bb);
                    }
                    valid = true;
                    break;
            }

            if (valid) {
                l += (c - 33) * powers85[p];
                ++p;

                if (p == 5) {
                    putBytes(4, bb, l);
                    l = p = 0;
                }
            }
        }

        if (p != 0) {
            if (p == 1) {
                // Can't decode 1 char in base85
                return toByteArray(bb);
            }

            // The unread digits counted as zero, so adding one unit at the weight of the last
            // digit read lifts the value just above the original. Keeping the top p-1 bytes then
            // recovers them. For example, 3 digits add 85*85 = 7225, which is less than the 65536
            // span of the 2 dropped bytes.
            --p;
            l += powers85[p];
            putBytes(p, bb, l);
        }

        return toByteArray(bb);
    }

    /**
     * Writes the top count bytes of the low 32 bits of l, most significant first.
     */
    private static void putBytes(int count, ChannelBuffer bb, long l) {
        for (int i = 0; i < count; i ++) {
            bb.writeByte((byte) (l >> (24 - i * 8)));
        }
    }

    private static byte[] toByteArray(ChannelBuffer bb) {
        byte[] bytes = new byte[bb.readableBytes()];
        bb.readBytes(bytes);
        return bytes;
    }

    /**
     * Produces all 5 digits by repeated division, last digit first, and appends only the first n.
     */
    private static void appendChars(int n, StringBuilder sb, long l) {
        byte[] a = new byte[5];
        for (int i = 4; i >= 0; i --) {
            a[i] = (byte) ((l % 85) + 33);
            l /= 85;
        }
        try {
            String s = new String(a, "ASCII");
            for (int j = 0; j < n; ++j) {
                sb.append(s.charAt(j));
            }
        } catch (UnsupportedEncodingException ignored) { }
    }
}
