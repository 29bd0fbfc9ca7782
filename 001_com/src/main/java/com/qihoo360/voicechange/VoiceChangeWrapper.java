/*
 * Gates and drives voice changing. isSupportHook answers whether the feature is allowed, checking
 * debug overrides first, then asking the host's content provider or reading shared preferences.
 * setBaseInfo creates and configures the single static AudioProcessor. Until it has run, the PCM
 * and format methods throw VoiceChangeException, which @SneakyThrows passes on without a throws
 * clause. PCM is pushed with addOriPcmBuffer and pulled with getVCedPcmBuffer, and stop releases
 * the processor.
 */
package com.qihoo360.voicechange;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.voicechange.base.CommonTimbre;
import com.qihoo360.voicechange.base.VoiceChangeSdk;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;
import magic.AudioFormatUtil;
import magic.AudioProcessor;

public class VoiceChangeWrapper {

    private static final String TAG = VoiceChangeWrapper.class.getSimpleName();

    public static final String METHOD_NAME_VOICE_CHANGE = "voice_change";
    public static final String METHOD_NAME_VOICE_CHANGE_PARAM_PKG_NAME = "pkg_name";
    public static final String METHOD_NAME_VOICE_CHANGE_PARAM_USER_ID = "user_id";
    public static final String METHOD_NAME_VOICE_CHANGE_TYPE_IS_SUPPORT_HOOK_INNER = "is_support_hook_inner";
    public static final String METHOD_NAME_VOICE_CHANGE_RESULT_IS_SUPPORT = "isSupport";

    public static boolean isSupportHook(Context context, String processKey) {
        // Queries for user 0.
        return isSupportHook(context, processKey, 0);
    }

    public static boolean isSupportHook(Context context, String processKey, int userID) {
        // 1 forces the member state, -1 forces the non-member state
        if (DebugConfig.DEBUG_FORCE_isUserStatusSupport == 1) {
            Log.e(TAG, "\u5f3a\u5236 \u4f1a\u5458 DEBUG_FORCE_isUserStatusSupport isSupportHook return true!");
            return true;
        } else if (DebugConfig.DEBUG_FORCE_isUserStatusSupport == -1) {
            Log.e(TAG, "\u5f3a\u5236 \u975e\u4f1a\u5458 DEBUG_FORCE_isUserStatusSupport isSupportHook return false!");
            return false;
        }

        // Checked only after the forced-status switch, so a forced -1 still wins over DEBUG_TEST.
        if (DebugConfig.DEBUG_TEST) {
            Log.e(TAG, "DEBUG_TEST \u5f3a\u5236 isSupportHook return true!");
            return true;
        }
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Inside the host package the answer comes from its provider; any other package reads the
        // preferences through reflection.
        if ("com.qihoo.magic".equals(packageName)) {
            return queryHookSupport(context, processKey, userID);
        }
        return isSupportFromPrefs();
    }

    private static boolean queryHookSupport(Context context, String processKey, int userID) {
        try {
            Uri providerUri = Uri.parse("content://com.qihoo.magic.spprovider");
            if (context != null) {
                Bundle bundleParam = new Bundle();
                bundleParam.putString(METHOD_NAME_VOICE_CHANGE_PARAM_PKG_NAME, processKey);
                bundleParam.putInt(METHOD_NAME_VOICE_CHANGE_PARAM_USER_ID, userID);
                // Calls the provider with method voice_change, arg is_support_hook_inner and the
                // package key and user in the extras. A null result or a missing isSupport key
                // gives false.
                Bundle bundleResult = context.getContentResolver().call(providerUri, METHOD_NAME_VOICE_CHANGE,
                        METHOD_NAME_VOICE_CHANGE_TYPE_IS_SUPPORT_HOOK_INNER, bundleParam);
                if (bundleResult != null) {
                    return bundleResult.getBoolean(METHOD_NAME_VOICE_CHANGE_RESULT_IS_SUPPORT, false);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, such as a missing provider or a SecurityException, counts as
            // unsupported.
            return false;
        }
        return false;
    }

    /**
     * Returns false if the class or method is absent, the preferences are null, voice_available is
     * false, or voice_type maps to NONE. Any reflective failure is also caught and gives false.
     */
    private static boolean isSupportFromPrefs() {
        try {
            Class<?> prefClazz = Class.forName("com.qihoo360.mobilesafe.ipcpref.Pref");
            if (prefClazz == null) {
                return false;
            }
            Method getSharedPreferencesMethod = prefClazz.getDeclaredMethod("getSharedPreferences", String.class);
            // The null receiver calls getSharedPreferences as a static method; if it isn't static,
            // invoke throws and the catch returns false.
            SharedPreferences sharedPreferences = (SharedPreferences) getSharedPreferencesMethod.invoke(null, "voice_config");
            if (sharedPreferences == null) {
                return false;
            }
            boolean available = sharedPreferences.getBoolean("voice_available", false);
            if (!available) {
                return false;
            }
            String voiceDefault = sharedPreferences.getString("voice_type", "");
            if (CommonTimbre.getTimbre(voiceDefault) == CommonTimbre.NONE) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One processor is shared by every static method in the process and is created on first
     * setBaseInfo.
     */
    private static AudioProcessor bridge;
    public static boolean setBaseInfo(int channel, int sampleRate, int bitDepth) {
        if (bridge == null) {
            bridge = VoiceChangeFactory.create();
        }
        // The arguments go in the order sampleRate, bitDepth, channel, unlike this method's own
        // order of channel, sampleRate, bitDepth.
        boolean supported = bridge.configure(sampleRate, bitDepth, channel);
        // The SDK is told the configure result each time, whether it succeeded or not.
        VoiceChangeSdk.onConfigured(supported);
        return supported;
    }

    @SneakyThrows
    public static void addOriPcmBuffer(byte[] pcmByteArr, boolean isLast) {
        if(bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        bridge.writeAudio(pcmByteArr, isLast);
    }

    /**
     * 做了一次复制，需要改进
     */
    public static void addOriPcmBuffer(ByteBuffer byteBuff, int length, boolean isLast) {
        if (byteBuff == null) {
            return;
        }
        // clear resets position to 0 and limit to capacity, so the copy always starts at index 0.
        // limit(length) then throws IllegalArgumentException if length is negative or above
        // capacity.
        byteBuff.clear();
        byteBuff.limit(length);
        if (byteBuff == null) {
            if (isLast) {
                addOriPcmBuffer(new byte[1], isLast);
            }
            return;
        }
        // For example, capacity 4096 and length 1920 copy 1920 bytes into a new array.
        byte[] pcmByteArr = new byte[byteBuff.remaining()];
        byteBuff.get(pcmByteArr);
        addOriPcmBuffer(pcmByteArr, isLast);
    }

    @SneakyThrows
    public static int getVCedPcmBuffer(ByteBuffer byteBuff, int maxRemainSize) {
        if(bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        // read fills up to maxRemainSize bytes and returns how many it wrote.
        byte[] pcmByteArr = new byte[maxRemainSize];
        int size = bridge.read(pcmByteArr);
        // The buffer is cleared and filled from index 0 but not flipped, so the caller must use
        // the returned size to read it.
        byteBuff.clear();
        byteBuff.put(pcmByteArr, 0, size);
        return size;
    }

    /**
     * Only stored and returned here; it starts as true.
     */
    private static boolean canReleaseBuffer = true;

    public static boolean isCanReleaseBuffer() {
        return canReleaseBuffer;
    }

    public static void setCanReleaseBuffer(boolean canReleaseBuffer) {
        VoiceChangeWrapper.canReleaseBuffer = canReleaseBuffer;
    }

    public static void handleRemainingPCM(int size) {
        // Uses bridge without a null check, so setBaseInfo must have run before this.
        bridge.keepTail(size);
    }

    @SneakyThrows
    public static int getSupplierSupportSampleRate() {
        if (bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        return bridge.getInputSampleRate();
    }

    @SneakyThrows
    public static int getSupplierSupportBitDepth() {
        if (bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        // The processor's stored format value is converted to a bit count through AudioFormatUtil.
        return AudioFormatUtil.toBitDepth(bridge.getInputBitDepth());
    }

    @SneakyThrows
    public static int getSupplierSupportChannel() {
        if (bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        return AudioFormatUtil.toChannelCount(bridge.getInputChannels());
    }

    @SneakyThrows
    public static boolean reSampleReady() {
        if (bridge == null) {
            throw new VoiceChangeException("setBaseInfo should be called first!!!");
        }
        return bridge.isResampling();
    }

    public static void stop() {
        if (bridge != null) {
            // bridge is not set back to null, so a later setBaseInfo configures the same released
            // instance instead of creating a new one. onStopped runs even when no processor was
            // ever created.
            bridge.release();
        }
        VoiceChangeSdk.onStopped();
    }
}
