package com.qihoo.magic.plugin.floatingwin;

import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.android.server.accounts._u6e1u6e5u6e6u6e5;
import com.android.server.accounts.special._u6dfu6e7u6dfu6e4u6e4;
import com.morgoo.droidplugin.hook._u6e8u6dfu6e7;

import java.io.ByteArrayOutputStream;

public class FloatingViewUtils {

    /**
     * Reads str as hex pairs. strKey_1 ends up as "0123456789abcde", so "3a" gives 3 << 4 | 10 =
     * 58. Any 'f' or other character gets -1 from indexOf. An odd length throws on the final
     * charAt(i + 1).
     */
    public static String decodeString(String str){
        int i;
        // init decode key
        String strKey_1 = "";
        String strKey_2 = "";
        for (i = 0; i < 0x0000000f; i++){
            // strKey_2 takes a Math.random digit on each call, so its content differs from call to
            // call.
            int randomKey = (int)(Math.random()*10);
            strKey_1 += Integer.toHexString(i);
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


    /**
     * Reads len shorts from offset and XORs each with encodeKey, for example 0x0041 ^ 0x0003 =
     * 0x0042. The char cast keeps only the low 16 bits. Going past the array end throws
     * ArrayIndexOutOfBoundsException.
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
     * This only acts when the guard value is positive, and obj must then be a MediaPlayer or the
     * cast throws.
     */
    public static void setLooping(java.lang.Object obj,boolean isLooping){
        if(_u6e1u6e5u6e6u6e5._ۣۧۡۢ() > 0){
            MediaPlayer media = (MediaPlayer)obj;
            media.setLooping(isLooping);
        }
    }

    /**
     * A null obj throws NullPointerException.
     */
    public static int hashOf(Object obj){
        return obj.hashCode();
    }

    /**
     * The result is 0 unless the guard value is negative, and only then is obj cast to
     * DisplayMetrics.
     */
    public static int getWidthPixels(Object obj){
        int proVariant = 0;
        if( _u6dfu6e7u6dfu6e4u6e4._ۤ۟ۡۥ() < 0 ){
            DisplayMetrics metric = (DisplayMetrics)obj;
            proVariant = metric.widthPixels;
        }
        return proVariant;
    }

    public static int getHookKey(){
        return _u6e8u6dfu6e7._ۤۢۢۧ^0xfffffdf3;
    }

    public static int SEED = 195;
}
