package magic;

/**
 * The voice-change processor behind VoiceChangeWrapper; AudioBufferBase implements it.
 */
public interface AudioProcessor {
    boolean configure(int sampleRate, int bitDepth, int channelConfig);

    void writeAudio(byte[] pcm, boolean isLocal);

    int read(byte[] dst);

    void keepTail(int n);

    void release();

    boolean isResampling();

    /** The format the vendor's effect takes. */
    int getInputSampleRate();

    int getInputBitDepth();

    int getInputChannels();
}
