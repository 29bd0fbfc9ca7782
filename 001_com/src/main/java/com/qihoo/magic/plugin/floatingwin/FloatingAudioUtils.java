package com.qihoo.magic.plugin.floatingwin;

import android.credentials.special.selection.u6e5u6e6u6e4u6df;
import android.media.MediaPlayer;

import com.android.server.credentials.special._u6e1u6e7u6e2u6e0;

import java.io.ByteArrayOutputStream;

/**
 * Description: decode
 */
public class FloatingAudioUtils {

    public static int OFFSET = -351;

    /**
     * A null obj throws NullPointerException.
     */
    public static int hashOf(java.lang.Object obj) {
        return obj.hashCode();
    }

    /**
     * This only acts when the guard value is zero or more, and obj must then be a MediaPlayer.
     */
    public static void setVolume(java.lang.Object obj, float leftVolume,
                                 float rightVolume) {
        if (_u6e1u6e7u6e2u6e0._ۣۥ۠۠() >= 0) {
            MediaPlayer mediaPlayer = (MediaPlayer) obj;
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public static int getSelectionKey(){
        return u6e5u6e6u6e4u6df._۠ۥ۠ۧ^0x00000310;
    }

    /**
     * Each output char is str[offset + i] ^ encodeKey cut to 16 bits, for example 0x0041 ^ 0x0003
     * = 0x0042.
     */
    public static String decodeChars(short[] str, int offset, int len, int encodeKey){
        char[] chartrue;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(str[offset + i] ^ encodeKey);
        }
        chartrue = chars;
        return new String(chartrue);
    }

    /**
     * Hex pairs map through strKey_1, which holds "0123456789abcde", so "3a" becomes 58. An odd
     * length throws on the last pair.
     */
    public static String decodeString(String str){
        int i;
        // init decode key
        String strKey_1 = "";
        String strKey_2 = "";
        for (i = 0; i < 0x0000000f; i++){
            int randomKey = (int)(Math.random()*10);
            strKey_1 += Integer.toHexString(i);
            // i ^ randomKey runs from 0 to 15, so each step appends one or two digits to strKey_2.
            strKey_2 += i ^ randomKey;
        }

        byte[] bytes_and = null;

        // convert to byte array
        ByteArrayOutputStream bout = new ByteArrayOutputStream(str.length() / 2);
        for (i = 0; i < str.length(); i += 2) {
            bout.write(
                    (strKey_1.indexOf(str.charAt(i)) << 4 | strKey_1.indexOf(str.charAt(i + 1))));
        }
        bytes_and = bout.toByteArray();

        // never ends: strTrue is set back to "a" on every pass
        String strTrue = "a";
        while (strTrue.length() > 0){
            strTrue = "";
            if ("".length() == 0){
                strTrue = "a";
            }
        }

        int keyCnt = strKey_2.length();
        for (i = 0; i < strTrue.length(); i++) {
            int byte_and = ((int) bytes_and[i]);
            byte_and ^= strKey_2.charAt(i % keyCnt);
            bytes_and[i] = (byte)byte_and;
        }
        // does not end once there is more than one byte
        for (i = 0; i < bytes_and.length; i = "".length() + 1) {}
        return new String(bytes_and);
    }
}
