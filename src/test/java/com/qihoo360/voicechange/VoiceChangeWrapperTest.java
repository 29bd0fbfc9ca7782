/*
 * Robolectric tests of the static VoiceChangeWrapper. isSupportHook is checked against the
 * "voice_config" preferences. The PCM path is exercised in order: setBaseInfo configures it,
 * addOriPcmBuffer feeds raw PCM, getVCedPcmBuffer (through read) pulls the processed bytes out,
 * and stop ends the session. The wrapper's state is static, so each PCM test ends with stop, and
 * the next test sets it up again.
 */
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
    /**
     * This is the first argument to setBaseInfo for single-channel 16-bit input; the stereo test
     * passes 12.
     */
    private static final int MONO = 16;

    private static byte[] read(int max) {
        ByteBuffer buffer = ByteBuffer.allocate(max);
        // The returned count is how many bytes were written, and copyOf trims the buffer to it.
        int size = VoiceChangeWrapper.getVCedPcmBuffer(buffer, max);
        return Arrays.copyOf(buffer.array(), size);
    }

    @Test
    public void supportFollowsTheVoiceConfigPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // Voice changing is available and "robot" is a known type, so the hook is supported.
        // Changing either one then turns support off.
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
        // 16000 Hz needs no resampling, so no resampler is prepared.
        assertFalse(VoiceChangeWrapper.reSampleReady());
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        // No member preference is set, so the bytes come back unchanged.
        VoiceChangeWrapper.addOriPcmBuffer(pcm, false);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read(4));
        // This keeps the last 2 bytes that were read, 3 and 4, so they come first on the next
        // read. They are then consumed and do not repeat.
        VoiceChangeWrapper.handleRemainingPCM(2);
        assertArrayEquals(new byte[]{3, 4, 5, 6}, read(4));
        assertArrayEquals(new byte[]{7, 8}, read(2));
        VoiceChangeWrapper.stop();
    }

    @Test
    public void aRateTheVendorDoesNotTakeIsResampled() {
        VoiceChangeWrapper.setBaseInfo(MONO, 8000, 1);
        // 8000 Hz is a rate that needs resampling, so a resampler is prepared.
        assertTrue(VoiceChangeWrapper.reSampleReady());
        // This is 1600 samples of the value 1000, which is 3200 bytes, or 0.2 s at 8 kHz.
        ByteBuffer pcm = ByteBuffer.allocate(3200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1600; i++) {
            pcm.putShort((short) 1000);
        }
        VoiceChangeWrapper.addOriPcmBuffer(pcm.array(), false);
        byte[] out = read(1600);
        assertEquals(1600, out.length);
        // A constant signal survives the resampling up to rounding, so the sample at byte 800 is
        // still 1000 within 1.
        assertEquals(1000, ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(800), 1);
        VoiceChangeWrapper.stop();
    }

    @Test
    public void aMemberAt44kStereoGetsAsManyBytesBackWithThePitchMoved() {
        Pref.getSharedPreferences("voice_config").edit().putBoolean("is_member", true).putLong("member_time", 125)
                .putString("voice_type", "female").commit();
        VoiceChangeWrapper.setBaseInfo(12, 44100, 1);
        int crossings = 0;
        int total = 0;
        short previous = 0;
        for (int chunk = 0; chunk < 10; chunk++) {
            ByteBuffer pcm = ByteBuffer.allocate(17640).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 4410; i++) {
                // Each chunk is a 440 Hz sine, 4410 frames or 0.1 s, written to both channels.
                // That is 4410 × 4 = 17640 bytes.
                short sample = (short) (10000 * Math.sin(2 * Math.PI * 440 * (chunk * 4410 + i) / 44100));
                pcm.putShort(sample).putShort(sample);
            }
            // Only the first chunk is flagged.
            VoiceChangeWrapper.addOriPcmBuffer(pcm.array(), chunk == 0);
            byte[] out = read(17640);
            total += out.length;
            ByteBuffer samples = ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // The loop steps 4 bytes per stereo frame and reads only the left channel, counting
            // each change of sign.
            for (int i = 0; i + 4 <= out.length; i += 4) {
                short left = samples.getShort(i);
                crossings += (left >= 0) != (previous >= 0) ? 1 : 0;
                previous = left;
            }
        }
        VoiceChangeWrapper.stop();
        // Ten chunks of 17640 bytes each: the output has exactly as many bytes as the input.
        assertEquals(176400, total);
        // Over 1 s, a 440 Hz tone changes sign about 880 times, so crossings / 2 gives the pitch.
        // Expecting 550 ± 15 means the pitch rises by about 550 / 440 = 1.25.
        assertEquals(550, crossings / 2, 15);
    }
}
