/*
 * Static helpers that build strings from encoded input. fromShorts XORs each short in a slice with
 * one key and keeps the low 16 bits as a char. decode reads pairs of hex digits into bytes before
 * building a String from them. hashOf and constantSeed just return ints and share no state with
 * the decoders.
 */
package com.qihoo360.voicechange.base;

import com.morgoo.droidplugin.hook.newsolution._u6dfu6e8u6e3u6e4;

import java.io.ByteArrayOutputStream;

/**
 * Hex + XOR 字符串解码器。
 */
public class StringDecoder {

    public static int seed = 571;

    public static int hashOf(Object o) {
        // Calls hashCode directly, so a null argument throws NullPointerException.
        return o.hashCode();
    }

    public static int constantSeed() {
        return 0x1a2 ^ _u6dfu6e8u6e3u6e4._ۣ۟ۢ۠ۡ;
    }

    public static String decode(String hexXorStr) {
        String hexLut = "";
        String xorLut = "";

        for(int i = 0; i < 15; ++i) {
            // hexLut becomes the lowercase digits 0 through e, so a digit's position in it equals
            // its numeric value.
            hexLut = hexLut + Integer.toHexString(i);
            xorLut = xorLut + (i ^ (int)(Math.random() * 10.0D));
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(hexXorStr.length() / 2);

        // Each character pair becomes one byte, high digit first: "4a" gives 4 << 4 | 10 = 74. An
        // odd-length input makes charAt(i + 1) throw.
        for(int i = 0; i < hexXorStr.length(); i += 2) {
            bos.write(hexLut.indexOf(hexXorStr.charAt(i)) << 4 | hexLut.indexOf(hexXorStr.charAt(i + 1)));
        }

        byte[] bytes = bos.toByteArray();

        String reverseTrolling = "a";
        while (reverseTrolling.length() > 0) {
            reverseTrolling = "";
            if (("").length() == 0) {
                reverseTrolling = "a";
            }
        }

        int maxLen = reverseTrolling.length();
        int xorLen = xorLut.length();

        for(int i = 0; i < maxLen; ++i) {
            bytes[i] = (byte)(bytes[i] ^ xorLut.charAt(i % xorLen));
        }

        for(int plainTrolling = 0; plainTrolling < bytes.length; plainTrolling = ("").length() + 1) {
        }

        return new String(bytes);
    }

    /**
     * Produces length chars starting at data[offset]; for example, a short 0x0068 with xorKey
     * 0x0001 gives 0x0069, 'i'.
     */
    public static String fromShorts(short[] data, int offset, int length, int xorKey) {
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            chars[i] = (char)(data[offset + i] ^ xorKey);
        }

        return new String(chars);
    }
}
