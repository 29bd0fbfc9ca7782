/*
 * Returns a new TimbreProcessor as the AudioProcessor on each call, keeping no state.
 */
package com.qihoo360.voicechange;

import com.qihoo360.voicechange.vendor.TimbreProcessor;

import magic.AudioProcessor;

public class VoiceChangeFactory {
    /** The vendor's processor. */
    public static AudioProcessor create() {
        return new TimbreProcessor();
    }
}
