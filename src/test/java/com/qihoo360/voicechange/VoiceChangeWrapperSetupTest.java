package com.qihoo360.voicechange;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** Before setBaseInfo there is no processor; plain JUnit, so no other test has made one. */
public class VoiceChangeWrapperSetupTest {
    @Test
    public void gettersBeforeSetBaseInfoThrow() {
        assertThrows(VoiceChangeException.class, VoiceChangeWrapper::getSupplierSupportSampleRate);
        assertThrows(VoiceChangeException.class, VoiceChangeWrapper::reSampleReady);
        assertThrows(VoiceChangeException.class, () -> VoiceChangeWrapper.addOriPcmBuffer(new byte[2], true));
    }
}
