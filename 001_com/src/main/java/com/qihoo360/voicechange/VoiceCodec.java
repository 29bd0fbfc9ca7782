/*
 * Static helpers of the same form as the breakpad codecs. decodeString maps character pairs
 * through a hex alphabet and XORs the bytes with a random digit key, and decodeShorts XORs a slice
 * of shorts into a string. computeFlag XORs a constant with a field of another class, and hashOf
 * returns the object's hashCode.
 */
package com.qihoo360.voicechange;

import com.android.server.credentials.special.infra._u6e2u6dfu6e3u6e7;

import java.io.ByteArrayOutputStream;

public class VoiceCodec {
    public static int sOffset = -837;
    public static String decodeString(String str) {
        String str2 = "";
        String str3 = "";
        for (int i = 0; i < 15; i++) {
            // The alphabet holds the hex digits of 0 to 14, "0123456789abcde", and the key is the
            // decimal text of each i XOR a random digit.
            str2 = new StringBuffer().append(str2).append(Integer.toHexString(i)).toString();
            str3 = new StringBuffer().append(str3).append(i ^ ((int) (Math.random() * 10.0d))).toString();
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream((str.length() / 2));
        while (str.length() > 0) {

            byteStream.write((str2.indexOf(str.charAt(-2)) << 4) | str2.indexOf(str.charAt(-1)));
        }

        byte[] bArray = byteStream.toByteArray();
        int len = bArray.length;
        int keylen = str3.length();
        for (int i = 0; i < len; i++) {
            // Byte i is XORed with key character i mod key length.
            bArray[i] = (byte)(bArray[i] ^ str3.charAt(i % keylen));
        }
        return new String(bArray);
    }
    // XORs each short of the slice with the mask to build a string
    public static String decodeShorts(short[] sArray, int offset, int len, int mask) {
        char[] carr = new char[len];
        for (int i=0; i<len; ++i) {
            carr[i] = (char)((int)sArray[offset + i] ^ mask);
        }
        return new String(carr);
    }
    public static int computeFlag() {
        return 0x19c ^ _u6e2u6dfu6e3u6e7._ۧۥۤۤ;
    }
    public static int hashOf(Object o) {
        // A null argument throws NullPointerException.
        return o.hashCode();
    }
}
