package com.qihoo.magic.plugin.floatingwin;

import android.content.Context;

import com.ap.wp.WpHelper;
import com.morgoo.droidplugin.pm._u6dfu6e2u6e3u6dfu6e6;
import com.tencent.tinker.loader.shareutil._u6e7u6e6u6e2u6e2;
import com.tencent.tpshell.Service.FloatService;

import java.io.ByteArrayOutputStream;

public class FloatingServiceUtils {

    public static int SERVICE_FLAG = 403;

    /**
     * Each char is str[offset + i] ^ encodeKey. offset + len must not exceed the array length.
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

    public static int hashOf(java.lang.Object obj){
        return obj.hashCode();
    }

    public static int getPmKey(){
        return _u6dfu6e2u6e3u6dfu6e6._۟ۥۨ^0xfffffd23;
    }

    /**
     * The result is null unless the guard value is negative, so callers have to handle null.
     */
    public static java.util.UUID randomUuid(){
        java.util.UUID uuid = null;
        if(_u6e7u6e6u6e2u6e2._ۧۢۨۧ()<0){
            uuid = java.util.UUID.randomUUID();
        }
        return uuid;
    }

    /**
     * obj must be a Context, and the float is only shown when getWpFlag() is negative.
     */
    public static void startFloat(java.lang.Object obj){
        if(WpHelper.getWpFlag()<0){
            Context context = (Context)obj;
            FloatService.ShowFloat(context);
        }
    }

    public static String decodeString(String str){
        int i;
        // init decode key
        String strKey_1 = "";
        String strKey_2 = "";
        for (i = 0; i < 0x0000000f; i++){
            int randomKey = (int)(Math.random()*10);
            strKey_1 += Integer.toHexString(i);
            // The values run from 0 to 15, so strKey_2 holds between 15 and 30 digit characters.
            strKey_2 += i ^ randomKey;
        }

        byte[] bytes_and = null;

        // convert to byte array
        ByteArrayOutputStream bout = new ByteArrayOutputStream(str.length() / 2);
        while (str.length() > 0){
            bout.write(
                    (strKey_1.indexOf(str.charAt(-2)) << 4 | strKey_1.indexOf(str.charAt(-1))));
        }
        bytes_and = bout.toByteArray();

        int keyCnt = strKey_2.length();
        // Each byte is XORed with a digit's char code, and the key repeats every keyCnt bytes.
        for (i = 0; i < bytes_and.length;i++) {
            int byte_and = ((int) bytes_and[i]);
            byte_and ^= strKey_2.charAt(i % keyCnt);
            bytes_and[i] = (byte)byte_and;
        }
        return new String(bytes_and);
    }
}
