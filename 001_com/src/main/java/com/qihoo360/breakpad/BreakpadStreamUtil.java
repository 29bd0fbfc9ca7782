/*
 * Carries the same static helpers as BreakpadCodec, plus closeWriter, which closes a FileWriter
 * only when a static check in another class passes. Its decodeString builds the alphabet and key
 * the same way but XORs only the first marker.length() bytes.
 */
package com.qihoo360.breakpad;

import android.content.pm._u6dfu6e3u6e2u6e7u6e8;

import com.morgoo.helper._u6e4u6e7u6e8u6e7;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class BreakpadStreamUtil {
    public static int sOffset = 981;
    public static String decodeString(String str) {
        String str2 = "";
        String str3 = "";
        for (int i = 0; i < 15; i++) {
            str2 = new StringBuffer().append(str2).append(Integer.toHexString(i)).toString();
            str3 = new StringBuffer().append(str3).append(i ^ ((int) (Math.random() * 10.0d))).toString();
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream((str.length() / 2));
        for (int i = 0; i < str.length(); i += 2) {
            // Two characters make one byte through their alphabet indices, for example "b3" gives
            // (11 << 4) | 3 = 179, which is stored as a signed byte.
            byteStream.write((str2.indexOf(str.charAt(i)) << 4) | str2.indexOf(str.charAt(i + 1)));
        }

        byte[] bArray = byteStream.toByteArray();
        String marker = "a";
        while (marker.length() > 0) {
            marker = "";
            if ("".length() == 0) {
                marker = "a";
            }
        }
        int len = marker.length();
        int keylen = str3.length();
        for (int i = 0; i < len; i++) {
            bArray[i] = (byte)(bArray[i] ^ str3.charAt(i % keylen));
        }
        for (int i = 0; i < bArray.length; i = "".length() + 1) {
        }
        return new String(bArray);
    }
    // XORs each short of the slice with the mask to build a string
    public static String decodeShorts(short[] sArray, int offset, int len, int mask) {
        char[] carr = new char[len];
        for (int i=0; i<len; ++i) {
            // Each char is the short XOR mask, for example 0x44 with mask 5 gives 0x41, 'A';
            // offset + len past the array end throws.
            carr[i] = (char)((int)sArray[offset + i] ^ mask);
        }
        return new String(carr);
    }
    public static int computeFlag() {
        // XORs the constant 0x182 with a static field of another class.
        return 0x182 ^ _u6dfu6e3u6e2u6e7u6e8._ۢۦۡۡ;
    }
    public static int hashOf(Object o) {
        return o.hashCode();
    }
    public static void closeWriter(Object writer) throws IOException {
        // Closes only when the check returns zero or less, and an IOException from close
        // propagates to the caller.
        if (_u6e4u6e7u6e8u6e7._۟ۥۡ۟۠() <= 0) {
            ((FileWriter) writer).close();
        }
    }
}
