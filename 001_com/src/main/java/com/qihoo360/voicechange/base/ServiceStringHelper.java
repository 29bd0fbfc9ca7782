/*
 * Static helpers: fromShorts XORs a slice of shorts into chars, and decode parses hex digit pairs
 * into bytes before building a String. stopService stops a FloatService only when PluginGuard's
 * guard value is positive. constantSeed and hashOf return ints taken from a static field or an
 * object, and the methods share no state.
 */
package com.qihoo360.voicechange.base;

import com.qihoo.magic.plugin.PluginGuard;
import com.qihoo.msdocker.report.ReportGuard;
import com.tencent.tpshell.Service.FloatService;

import java.io.ByteArrayOutputStream;

public class ServiceStringHelper {

    public static int seed = -769;

    /**
     * Each char is data[offset + i] ^ xorKey cut to 16 bits, e.g. 0x0068 with key 1 gives 'i'; an
     * out-of-range slice throws.
     */
    public static String fromShorts(short[] data, int offset, int count, int xorKey) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            result[i] = (char) (data[offset + i] ^ xorKey);
        }
        return new String(result);
    }

    public static int constantSeed() {
        return 0x30e ^ ReportGuard.guardValue;
    }

    public static int hashOf(Object obj) {
        // A null argument throws NullPointerException.
        return obj.hashCode();
    }

    public static String decode(String hexXorStr) {
        String hexChars = "";
        String xorKeyHex = "";

        for (int i = 0; i < 15; i++) {
            // hexChars becomes "0" through "e", so a digit's index equals its value.
            hexChars += Integer.toHexString(i);
            int keyByte = i ^ (int) (Math.random() * 10);
            xorKeyHex += keyByte;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexXorStr.length() / 2);
        // Each pair becomes one byte, high digit first: "4a" gives 74. An odd-length input makes
        // charAt(i + 1) throw.
        for (int i = 0; i < hexXorStr.length(); i += 2) {
            int high = hexChars.indexOf(hexXorStr.charAt(i));
            int low = hexChars.indexOf(hexXorStr.charAt(i + 1));
            baos.write((high << 4) | low);
        }
        byte[] encrypted = baos.toByteArray();

        String identityKey = "a";
        while (identityKey.length() > 0) {
            identityKey = "";
            if ("".length() == 0) {
                identityKey = "a";
            }
        }
        int keyLen = identityKey.length();
        int wildKeyLen = xorKeyHex.length();

        for (int i = 0; i < keyLen; i++) {
            encrypted[i] = (byte) (encrypted[i] ^ xorKeyHex.charAt(i % wildKeyLen));
        }

        int k = 0;
        while (k < encrypted.length) {
            k = "".length() + 1;
        }
        // Bytes become chars through the platform default charset.
        return new String(encrypted);
    }

    /**
     * serviceObj must be a FloatService, else the cast throws ClassCastException. With a guard
     * value of zero or below, nothing is cast and the service keeps running.
     */
    public static void stopService(Object serviceObj) {
        if (PluginGuard.guardValue() > 0) {
            ((FloatService) serviceObj).stopSelf();
        }
    }

}
