/*
 * A checked exception that carries only a message, with no cause.
 */
package com.qihoo360.voicechange;

public class VoiceChangeException extends Exception {
    public VoiceChangeException(String message) {
        super(message);
    }
}
