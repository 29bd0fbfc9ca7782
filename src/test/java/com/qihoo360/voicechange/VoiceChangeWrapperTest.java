package com.qihoo360.voicechange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangeWrapperTest {
    private static final int MONO = 16;

    private static byte[] read(int max) {
        ByteBuffer buffer = ByteBuffer.allocate(max);
        int size = VoiceChangeWrapper.getVCedPcmBuffer(buffer, max);
        return Arrays.copyOf(buffer.array(), size);
    }

    @Test
    public void supportFollowsTheVoiceConfigPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        Pref.getSharedPreferences("voice_config").edit().putBoolean("voice_available", true).putString("voice_type", "robot").commit();
        assertTrue(VoiceChangeWrapper.isSupportHook(context, "com.tencent.mm"));
        Pref.getSharedPreferences("voice_config").edit().putString("voice_type", "unknown").commit();
        assertFalse(VoiceChangeWrapper.isSupportHook(context, "com.tencent.mm"));
        Pref.getSharedPreferences("voice_config").edit().putBoolean("voice_available", false).putString("voice_type", "robot").commit();
        assertFalse(VoiceChangeWrapper.isSupportHook(context, "com.tencent.mm"));
    }

    @Test
    public void aNonMemberGetsTheWrittenPcmBackAndAKeptTailComesFirstOnce() {
        VoiceChangeWrapper.setBaseInfo(MONO, 16000, 1);
        assertFalse(VoiceChangeWrapper.reSampleReady());
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        VoiceChangeWrapper.addOriPcmBuffer(pcm, false);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read(4));
        VoiceChangeWrapper.handleRemainingPCM(2);
        assertArrayEquals(new byte[]{3, 4, 5, 6}, read(4));
        assertArrayEquals(new byte[]{7, 8}, read(2));
        VoiceChangeWrapper.stop();
    }

    @Test
    public void aRateTheVendorDoesNotTakeIsResampled() {
        VoiceChangeWrapper.setBaseInfo(MONO, 8000, 1);
        assertTrue(VoiceChangeWrapper.reSampleReady());
        ByteBuffer pcm = ByteBuffer.allocate(3200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1600; i++) {
            pcm.putShort((short) 1000);
        }
        VoiceChangeWrapper.addOriPcmBuffer(pcm.array(), false);
        byte[] out = read(1600);
        assertEquals(1600, out.length);
        assertEquals(1000, ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(800), 1);
        VoiceChangeWrapper.stop();
    }
}
