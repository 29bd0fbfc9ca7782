/*
 * Stand-in for the FFmpeg resampler binding: converts interleaved PCM between the sample rates,
 * channel layouts (4 mono, 3 stereo) and sample formats (0 u8, 1 s16, 2 s32, 3 float) it was
 * opened with, by linear interpolation.
 */
package com.ffmpeg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class a {
    private int inRate, outRate, inChannels, outChannels, inFormat, outFormat;
    private boolean open;

    /** Opens the resampler; false for a rate, layout or format it cannot handle. */
    public boolean a(int inRate, int outRate, int inLayout, int outLayout, int inFormat, int outFormat) {
        int inCh = channels(inLayout), outCh = channels(outLayout);
        open = inRate > 0 && outRate > 0 && inCh > 0 && outCh > 0 && bytes(inFormat) > 0 && bytes(outFormat) > 0;
        if (open) {
            this.inRate = inRate;
            this.outRate = outRate;
            this.inChannels = inCh;
            this.outChannels = outCh;
            this.inFormat = inFormat;
            this.outFormat = outFormat;
        }
        return open;
    }

    /** Reconfigures an open resampler. */
    public boolean b(int inRate, int outRate, int inLayout, int outLayout, int inFormat, int outFormat) {
        return open && a(inRate, outRate, inLayout, outLayout, inFormat, outFormat);
    }

    /** Frees the resampler. */
    public void a() {
        open = false;
    }

    public byte[] a(byte[] pcm) {
        if (!open || pcm == null) {
            return null;
        }
        int inFrames = pcm.length / (bytes(inFormat) * inChannels);
        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        float[][] frames = new float[inFrames][outChannels];
        for (int f = 0; f < inFrames; f++) {
            float sum = 0;
            float[] read = new float[inChannels];
            for (int c = 0; c < inChannels; c++) {
                read[c] = readSample(in, inFormat);
                sum += read[c];
            }
            for (int c = 0; c < outChannels; c++) {
                frames[f][c] = inChannels == outChannels ? read[c] : inChannels == 1 ? read[0] : sum / inChannels;
            }
        }
        int outFrames = (int) ((long) inFrames * outRate / inRate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * outChannels * bytes(outFormat)).order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < outFrames; f++) {
            double pos = (double) f * inRate / outRate;
            int i = (int) pos;
            double frac = pos - i;
            for (int c = 0; c < outChannels; c++) {
                float s0 = frames[Math.min(i, inFrames - 1)][c];
                float s1 = frames[Math.min(i + 1, inFrames - 1)][c];
                writeSample(out, outFormat, (float) (s0 + (s1 - s0) * frac));
            }
        }
        return out.array();
    }

    private static int channels(int layout) {
        return layout == 4 ? 1 : layout == 3 ? 2 : 0;
    }

    private static int bytes(int format) {
        switch (format) {
            case 0: return 1;
            case 1: return 2;
            case 2: case 3: return 4;
            default: return 0;
        }
    }

    private static float readSample(ByteBuffer in, int format) {
        switch (format) {
            case 0: return ((in.get() & 0xff) - 128) / 128f;
            case 1: return in.getShort() / 32768f;
            case 2: return in.getInt() / 2147483648f;
            default: return in.getFloat();
        }
    }

    private static void writeSample(ByteBuffer out, int format, float v) {
        v = Math.max(-1f, Math.min(1f, v));
        switch (format) {
            case 0: out.put((byte) (Math.round(v * 127) + 128)); break;
            case 1: out.putShort((short) Math.round(v * 32767)); break;
            case 2: out.putInt((int) Math.round(v * 2147483647.0)); break;
            default: out.putFloat(v);
        }
    }
}
