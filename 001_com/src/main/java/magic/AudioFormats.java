package magic;

/**
 * Resampler codes: channel layouts (4 mono, 3 stereo) and sample formats (0 u8, 1 s16, 2 s32),
 * -1 when unknown.
 */
public class AudioFormats {
    public static int channelLayoutOf(int channels) {
        return channels == 1 ? 4 : channels == 2 ? 3 : -1;
    }

    public static int sampleFormatOf(int bitDepth) {
        return bitDepth == 8 ? 0 : bitDepth == 16 ? 1 : bitDepth == 32 ? 2 : -1;
    }
}
