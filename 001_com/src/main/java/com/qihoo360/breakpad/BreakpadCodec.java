/*
 * Static helpers: decodeString turns each pair of characters into one byte through a 15-character
 * hex alphabet and XORs the bytes with a digit key, and decodeShorts XORs a slice of shorts into
 * chars. The other methods wrap single calls, and packageManagerOf and writeIfAllowed act only
 * when a static check in another class passes.
 */
package com.qihoo360.breakpad;

import android.content.Context;
import android.content._u6dfu6e7u6e0u6e3;
import android.content.pm.PackageManager;

import com.tencent.tinker.loader.hotplug._u6e8u6e7u6e3u6e7;
import com.tencent.tpshell.Service._u6e3u6dfu6e0u6e5;
import com.tencent.tpshell.Tools;

import java.io.ByteArrayOutputStream;

public class BreakpadCodec {
    public static int sOffset = -783;
    public static String decodeString(String str) {
        String str2 = "";
        String str3 = "";
        // The alphabet str2 becomes "0123456789abcde" (indices 0 to 14), and the key str3 is the
        // decimal text of i XOR a random digit for each i.
        for (int i = 0; i < 15; i++) {
            str2 = new StringBuffer().append(str2).append(Integer.toHexString(i)).toString();
            str3 = new StringBuffer().append(str3).append(i ^ ((int) (Math.random() * 10.0d))).toString();
        }
        while (str2.length() > 0) {
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream((str.length() / 2));
        for (int i = 0; i < str.length(); i += 2) {
            // Each pair gives one byte, for example "1a" gives (1 << 4) | 10 = 26. A character
            // outside the alphabet has index -1, and an odd-length input makes charAt(i + 1)
            // throw.
            byteStream.write((str2.indexOf(str.charAt(i)) << 4) | str2.indexOf(str.charAt(i + 1)));
        }
        byte[] bArray = byteStream.toByteArray();
        int len = bArray.length;
        int keylen = str3.length();
        for (int i = 0; i < len; i++) {
            // Byte i is XORed with the key character at i mod key length, so the key repeats over
            // longer inputs.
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
        return 0xffffff97 ^ _u6e3u6dfu6e0u6e5._ۣۢۧۤ;
    }
    public static int hashOf(Object o) {
        return o.hashCode();
    }
    public static PackageManager packageManagerOf(Object context) {
        // Returns the context's PackageManager only when that check is zero or more, and null
        // otherwise.
        if (_u6dfu6e7u6e0u6e3._۟ۢۢۧۧ() >= 0) {
            return ((Context) context).getPackageManager();
        }
        return null;
    }
    public static boolean writeIfAllowed(Object path, Object data) {
        // Writes only when the check is negative; non-String arguments make the casts throw
        // ClassCastException.
        if (_u6e8u6e7u6e3u6e7._ۣ۟۠ۦۥ() < 0) {
            return Tools.写入文件内容((String) path, (String) data);
        }
        return false;
    }
}
