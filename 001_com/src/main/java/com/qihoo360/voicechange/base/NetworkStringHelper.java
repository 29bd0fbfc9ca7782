/*
 * Static helpers that pair string building with guarded platform calls. fromShorts XORs a slice of
 * shorts into chars, and decode reads hex digit pairs into bytes. networkInterfaces and logIoError
 * make their Java call only when a static guard value read from another class is non-negative.
 * hashOf and constantSeed return ints taken from an object or a static field, and no method keeps
 * shared state.
 */
package com.qihoo360.voicechange.base;

import android.support.annotation._u6e0u6e4u6e1u6e0;

import com.android.server.pm.special._u6e4u6e6u6e3u6e7;
import com.morgoo.droidplugin.hook._u6e8u6dfu6e7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkStringHelper {

    public static int seed = 824;

    /**
     * Each char is data[offset + i] ^ xorKey cut to 16 bits; offset + count past the end of data
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String fromShorts(short[] data, int offset, int count, int xorKey) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            result[i] = (char) (data[offset + i] ^ xorKey);
        }
        return new String(result);
    }

    public static int constantSeed() {
        return 0xfffffc5f ^ _u6e4u6e6u6e3u6e7.ۦۣۤۤ;
    }

    /**
     * The argument is cast to IOException only when the guard is non-negative, so any other type
     * then throws ClassCastException. With a negative guard, nothing is cast or printed.
     */
    public static void logIoError(Object ioException) {
        if (_u6e0u6e4u6e1u6e0.ۦ۟ۤۦ() >= 0) {
            ((IOException) ioException).printStackTrace();
        }
    }

    public static int hashOf(Object obj) {
        return obj.hashCode();
    }

    /* returns null when the guard value is negative */
    public static Enumeration networkInterfaces() throws SocketException {
        // Callers have to check the result for null before iterating, as well as handle
        // SocketException from the platform call.
        return _u6e8u6dfu6e7._ۣۡ۠ۥ() >= 0 ? NetworkInterface.getNetworkInterfaces() : null;
    }

    public static String decode(String hexXorStr) {
        String hexChars = "";
        String xorKeyHex = "";

        for (int i = 0; i < 15; i++) {
            // hexChars becomes "0" through "e" in order, so indexOf turns a digit character into
            // its value.
            hexChars += Integer.toHexString(i);
            int keyByte = i ^ (int) (Math.random() * 10);
            xorKeyHex += keyByte;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexXorStr.length() / 2);
        while (hexXorStr.length() > 0) {
            int high = hexChars.indexOf(hexXorStr.charAt(-2));
            int low = hexChars.indexOf(hexXorStr.charAt(-1));
            // The two nibbles form one byte, high first: 12 and 3 give 12 << 4 | 3 = 195, and only
            // the low eight bits are written.
            baos.write((high << 4) | low);
        }
        byte[] encrypted = baos.toByteArray();

        int keyLen = encrypted.length;
        int wildKeyLen = xorKeyHex.length();

        // The key string is cycled with a modulo, so byte i is XORed with key char i % wildKeyLen;
        // with a 17-char key, byte 20 uses char 3.
        for (int i = 0; i < keyLen; i++) {
            encrypted[i] = (byte) (encrypted[i] ^ xorKeyHex.charAt(i % wildKeyLen));
        }

        // The byte-to-char conversion uses the platform default charset.
        return new String(encrypted);
    }

}
