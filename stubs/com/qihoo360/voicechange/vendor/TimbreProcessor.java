/*
 * Stand-in for the voice vendor's effect. It takes 16 kHz, 16-bit mono PCM, converting the caller's
 * format into it first while the base class resamples; each timbre really changes the samples
 * (pitch up or down, a robot ring) and the result is queued for reading.
 */
package com.qihoo360.voicechange.vendor;

import com.qihoo360.voicechange.base.AudioBufferBase;
import com.qihoo360.voicechange.base.CommonTimbre;

import magic.AudioFormats;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TimbreProcessor extends AudioBufferBase {
    private long position;

    @Override
    public int getInputSampleRate() {
        return 16000;
    }

    @Override
    public int getInputBitDepth() {
        return 16;
    }

    @Override
    public int getInputChannels() {
        return 1;
    }

    @Override
    protected boolean isSupplierSupport() {
        return sampleRate == getInputSampleRate() && bitDepth == getInputBitDepth() && channelConfig == getInputChannels();
    }

    @Override
    protected void processWithTimbre(byte[] rawPcm, CommonTimbre timbre, boolean reset) {
        if (reset) {
            position = 0;
        }
        if (isResampling()) {
            com.ffmpeg.a toInput = new com.ffmpeg.a();
            toInput.a(sampleRate, getInputSampleRate(), AudioFormats.channelLayoutOf(channelConfig), AudioFormats.channelLayoutOf(getInputChannels()),
                    AudioFormats.sampleFormatOf(bitDepth), AudioFormats.sampleFormatOf(getInputBitDepth()));
            rawPcm = toInput.a(rawPcm);
        }
        ByteBuffer in = ByteBuffer.wrap(rawPcm).order(ByteOrder.LITTLE_ENDIAN);
        int n = rawPcm.length / 2;
        short[] src = new short[n];
        for (int i = 0; i < n; i++) {
            src[i] = in.getShort();
        }
        double step = timbre == CommonTimbre.MALE ? 0.8 : timbre == CommonTimbre.FEMALE ? 1.25 : timbre == CommonTimbre.CHILD ? 1.5 : 1.0;
        ByteBuffer out = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            double v = src[Math.min((int) (i * step) % Math.max(n, 1), n - 1)];
            if (timbre == CommonTimbre.ROBOT) {
                v *= Math.sin(2 * Math.PI * 50 * (position + i) / getInputSampleRate());
            }
            out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
        }
        position += n;
        enqueuePcm(out.array());
    }

    /** Audio the effect cannot take stays as it was queued: the original voice. */
    @Override
    protected void processBuffer() {
    }
}
