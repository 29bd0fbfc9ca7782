/*
 * Abstract PCM pipeline that subclasses finish with a vendor voice effect. configure stores the
 * format and asks checkSupport whether processing is possible, preparing a resampler when the
 * vendor side rejects the format. writeAudio then either passes each chunk to processWithTimbre,
 * or queues it (resampled when active) and calls processBuffer. read drains the shared deque into
 * the caller's buffer and splits chunks that do not fit. keepTail saves the end of the last read
 * for the next read, and release empties the queue, sets the cancel flag checked by enqueuePcm and
 * read, and frees the resampler.
 */
package com.qihoo360.voicechange.base;

import android.util.Log;

import com.qihoo360.voicechange.DebugConfig;
import com.qihoo360.voicechange.feedback.FeedbackInfo;
import com.qihoo360.voicechange.feedback.FeedbackRecord;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import magic.AudioFormats;
import magic.AudioProcessor;
import magic.VoiceLog;

/**
 * 音频缓冲区抽象基类，各供应商继承并实现核心变声逻辑。
 */
public abstract class AudioBufferBase implements AudioProcessor {
    private static final String TAG = "d";

    /**
     * Each entry is a private copy of a PCM chunk; read pushes an unread chunk tail back to the
     * front, so byte order is kept. The concurrent deque lets enqueuePcm and read run on different
     * threads without locking.
     */
    private final ConcurrentLinkedDeque<byte[]> pcmQueue = new ConcurrentLinkedDeque<>();
    /**
     * Set only by release; configure and writeAudio clear it again.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * These defaults (16 kHz, 16-bit, mono) hold until configure changes them.
     */
    protected int sampleRate = 16000;
    protected int bitDepth = 16;
    protected int channelConfig = 1;
    protected boolean supported = false;
    /**
     * canResample holds the result of the last initResampler attempt, while resampling is true
     * only when the resampler is actually applied to queued PCM.
     */
    private boolean canResample = false;
    private boolean resampling = false;
    private com.ffmpeg.a resampler = null;

    /**
     * The array last filled by read, kept only so keepTail can copy its end; leftover holds that
     * copy until the next read uses it.
     */
    private byte[] lastOutput = null;
    private byte[] leftover = null;

    @Override
    public boolean configure(int sampleRate, int bitDepth, int channelConfig) {
        this.cancelled.set(false);
        // Only an argument of 1 changes bitDepth (to 16); any other value leaves the previous
        // field untouched.
        if (bitDepth == 1) {
            this.bitDepth = 16;
        }

        // 16 and 12 match Android's AudioFormat CHANNEL_IN_MONO and CHANNEL_IN_STEREO and map to 1
        // and 2 channels; other values keep the old channelConfig.
        if (channelConfig == 16) {
            this.channelConfig = 1;
        } else if (channelConfig == 12) {
            this.channelConfig = 2;
        }

        this.sampleRate = sampleRate;

        // writeAudio reads supported to choose between processWithTimbre and the plain queue.
        this.supported = this.checkSupport();
        return this.supported;
    }

    /**
     * 检查是否支持并初始化重采样器（供应商SDK不支持采样率/通道数时）
     */
    protected boolean checkSupport() {
        // Both forced results return before any resampler setup, so resampling keeps whatever
        // value it had.
        if (DebugConfig.DEBUG_FORCE_isSupport == 1) {
            VoiceLog.debug(TAG, "isSupport 强制设置 返回true DEBUG_FORCE_isSupport == 1");
            return true;
        }

        if (DebugConfig.DEBUG_FORCE_isSupport == -1) {
            VoiceLog.debug(TAG, "isSupport 强制设置 返回false DEBUG_FORCE_isSupport == -1");
            return false;
        }

        boolean isSupplierSupport = this.isSupplierSupport();
        // 供应商SDK不支持当前音频参数时，需要重采样
        boolean needReSample = !isSupplierSupport;
        // WHY: 需要重采样时，确认重采样初始化是否成功（FFmpeg库是否可用）
        if (needReSample) {
            this.canResample = this.initResampler();
        }

        boolean isUserStatusSupport = this.isUserStatusSupport();
        // WHY: 只有在需要重采样且重采样可用时，才标记为重采样状态
        this.resampling = needReSample && this.canResample;
        if (FeedbackRecord.isOpen()) {
            FeedbackRecord.record("sampleRate:" + this.sampleRate + ", mBitDepth:" + this.bitDepth + ", mChannelConfig:" + this.channelConfig);
            FeedbackRecord.record("isSupport needReSample=" + needReSample +
                    ", canReSample=" + this.canResample +
                    ", userStatusSupport=" + isUserStatusSupport +
                    ", isSupplierSupport=" + isSupplierSupport);
            FeedbackRecord.record(FeedbackInfo.collect());
        }

        // Example: vendor rejects the format, the resampler initialises, user status passes,
        // giving true && (false || true) = true. If the resampler fails, the result is false.
        return isUserStatusSupport && (isSupplierSupport || this.resampling);
    }

    private boolean initResampler() {
        // DEBUG_FORCE_INIT_RESAMPLE_FALSE 时强制不初始化重采样
        if (DebugConfig.DEBUG_FORCE_INIT_RESAMPLE_FALSE) {
            VoiceLog.debug(TAG, "isSupport 强制不重采样 DEBUG_FORCE_INIT_RESAMPLE_FALSE");
            return false;
        }

        // Every lookup returns -1 for a value AudioFormats cannot map, and any -1 returns false
        // before a resampler is touched.
        int inputChannelFormat = AudioFormats.channelLayoutOf(this.getInputChannels());
        if (inputChannelFormat == -1) {
            return false;
        } else {
            int outputChannelFormat = AudioFormats.channelLayoutOf(this.channelConfig);
            if (outputChannelFormat == -1) {
                return false;
            } else {
                int inputSampleFormat = AudioFormats.sampleFormatOf(this.getInputBitDepth());
                if (inputSampleFormat == -1) {
                    return false;
                } else {
                    int outputSampleFormat = AudioFormats.sampleFormatOf(this.bitDepth);
                    if (outputSampleFormat == -1) {
                        return false;
                    } else {
                        int targetSampleRate = this.sampleRate;
                        int inputSampleRate = this.getInputSampleRate();
                        // An existing resampler is first reconfigured with b(...) and reused on
                        // success; otherwise it is freed with a() and replaced.
                        if (this.resampler != null) {
                            if (this.resampler.b(inputSampleRate, targetSampleRate, inputChannelFormat, outputChannelFormat, inputSampleFormat, outputSampleFormat)) {
                                this.resampling = true;
                                return true;
                            }

                            this.resampler.a();
                            this.resampler = null;
                            this.resampling = false;
                        }

                        this.resampler = new com.ffmpeg.a();
                        boolean isInit = this.resampler.a(inputSampleRate, targetSampleRate, inputChannelFormat, outputChannelFormat, inputSampleFormat, outputSampleFormat);
                        // A failed init leaves no resampler, so enqueuePcm queues input unchanged.
                        if (!isInit) {
                            this.resampler = null;
                            this.resampling = false;
                        }

                        return isInit;
                    }
                }
            }
        }
    }

    private boolean isUserStatusSupport() {
        if (DebugConfig.DEBUG_FORCE_isUserStatusSupport == 1) {
            Log.e(TAG, "强制 会员 DEBUG_FORCE_isUserStatusSupport return true!");
            return true;
        }

        if (DebugConfig.DEBUG_FORCE_isUserStatusSupport == -1) {
            Log.e(TAG, "强制 非会员 DEBUG_FORCE_isUserStatusSupport return false!");
            return false;
        }

        boolean output;
        if (DebugConfig.DEBUG_TEST) {
            Log.e(TAG, "DEBUG_TEST 强制 isUserStatusSupport return true!");
            output = true;
        } else {
            // Needs membership, member time above zero and a selected timbre other than none.
            output = MemberStatus.isMember() && MemberStatus.getMemberTime() > 0L && !CommonTimbre.isCurrentTimbreNone();
        }

        return output;
    }

    @Override
    public void writeAudio(byte[] pcm, boolean isLocal) {
        // Clearing the flag lets writing resume after release without another configure call.
        this.cancelled.set(false);

        // This debug path queues the original PCM even when supported is true, so
        // processWithTimbre is skipped.
        if (DebugConfig.DEBUG_PUT_ORI_PCM_TO_CACHE) {
            Log.e(TAG, "DEBUG_PUT_ORI_PCM_TO_CACHE isSupport true, 且把原声放进PCM池");
            enqueuePcm(pcm);
        } else if (this.supported) {
            // isLocal is passed on as processWithTimbre's reset argument.
            this.processWithTimbre(pcm, CommonTimbre.getCurrentTimbre(), isLocal);
        } else {
            // Unsupported audio is queued (resampled when resampling is on) and processBuffer then
            // decides what to do with it.
            enqueuePcm(pcm);
            this.processBuffer();
        }
    }

    /**
     * PCM 放入缓冲区，若处于重采样状态则先重采样
     */
    public final void enqueuePcm(byte[] pcm) {
        if (!this.cancelled.get()) {
            byte[] pcmData = pcm;
            if (this.resampling && this.resampler != null) {
                pcmData = this.resampler.a(pcm);
            }

            if (pcmData != null && pcmData.length > 0) {
                // Copying keeps later changes to the caller's or resampler's array from reaching
                // queued data; null or empty output is dropped.
                this.pcmQueue.add(Arrays.copyOf(pcmData, pcmData.length));
            }
        }
    }

    /**
     * 当前是否处于重采样状态
     */
    @Override
    public boolean isResampling() {
        return this.resampling;
    }

    @Override
    public int read(byte[] dst) {
        int dstLen = dst.length;
        int filled = 0;
        int waitTime = 0;

        try {
            while (filled < dstLen && !this.cancelled.get()) {
                // waitTime is not reset during a call, so an empty queue is polled at most 999
                // times at 5 ms (about 5 s). After that, remove on the empty deque throws
                // NoSuchElementException, the empty catch swallows it, and the bytes filled so far
                // are returned.
                if (this.pcmQueue.isEmpty() && ++waitTime < 1000) {
                    Thread.sleep(5L);
                } else {
                    byte[] chunk;
                    // Bytes saved by keepTail are served before anything from the queue.
                    if (this.leftover != null && this.leftover.length > 0) {
                        chunk = this.leftover;
                        this.leftover = null;
                    } else {
                        chunk = this.pcmQueue.remove();
                    }

                    if (chunk != null && chunk.length != 0) {
                        int chunkLength = chunk.length;
                        // Example: dst 1024, filled 1000, chunk 100: remaining is 24, the other 76
                        // bytes go back to the front of the queue, and 24 are copied.
                        if (filled + chunkLength > dstLen) {
                            int remaining = dstLen - filled;
                            byte[] remainder = new byte[chunkLength - remaining];
                            System.arraycopy(chunk, remaining, remainder, 0, remainder.length);
                            this.pcmQueue.addFirst(remainder);
                            chunkLength = remaining;
                        }

                        System.arraycopy(chunk, 0, dst, filled, chunkLength);
                        filled += chunkLength;
                    } else {
                        // A null or empty chunk ends the read early with a partial count.
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            // The bytes filled so far are returned, and the interrupt is kept for the caller.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }

        // Stores the caller's array itself, so keepTail copies whatever the caller holds in it at
        // that moment.
        this.lastOutput = dst;
        // Clearing here means a saved tail is offered to only one read call.
        this.leftover = null;
        return filled;
    }

    @Override
    public void keepTail(int n) {
        // n must be at least 1 and smaller than the last read's array. Example: after a 1024-byte
        // read, keepTail(100) copies bytes 924 to 1023. Nulling lastOutput makes a second call do
        // nothing until the next read.
        if (n > 0 && this.lastOutput != null && this.lastOutput.length > 0 && n < this.lastOutput.length) {
            this.leftover = new byte[n];
            System.arraycopy(this.lastOutput, this.lastOutput.length - n, this.leftover, 0, n);
            this.lastOutput = null;
        }
    }

    @Override
    public void release() {
        // Afterwards enqueuePcm drops input and read returns at once, until configure or
        // writeAudio clears the flag.
        this.pcmQueue.clear();
        this.cancelled.set(true);
        this.lastOutput = null;
        this.leftover = null;
        if (this.resampler != null) {
            this.resampler.a();
            this.resampler = null;
            this.resampling = false;
        }
    }

    /**
     * 供应商处理音频的核心逻辑，由子类实现
     */
    protected abstract void processWithTimbre(byte[] rawPcm, CommonTimbre timbre, boolean reset);

    /**
     * 供应商SDK是否原生支持当前 sampleRate/bitDepth/channelConfig，由子类实现
     */
    protected abstract boolean isSupplierSupport();

    /**
     * 不支持变声时的处理，由子类实现
     */
    protected abstract void processBuffer();
}
