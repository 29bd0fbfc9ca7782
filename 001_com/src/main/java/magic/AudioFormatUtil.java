package magic;

import android.media.AudioFormat;

/**
 * Android audio constants to plain numbers; a value that already is one passes through.
 */
public class AudioFormatUtil {
    public static int toBitDepth(int value) {
        switch (value) {
            case AudioFormat.ENCODING_PCM_8BIT: return 8;
            case AudioFormat.ENCODING_PCM_16BIT: return 16;
            case AudioFormat.ENCODING_PCM_FLOAT: return 32;
            default: return value;
        }
    }

    public static int toChannelCount(int value) {
        switch (value) {
            case AudioFormat.CHANNEL_IN_MONO: return 1;
            case AudioFormat.CHANNEL_IN_STEREO: return 2;
            default: return value;
        }
    }
}
