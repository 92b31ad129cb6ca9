package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * These numbers are written into message headers, so existing values must not change.
 */
enum MessageType {
    PLAIN_SERIAL(0),
    BUFFER_ATTACHED(1),
    CONTROL_PLAIN_SERIAL(2);
    
    // int ordinal should not be used since rearranging the order of the values or inserting a value in the middle of the enum values
    // list would mean that a different message type is read.
    private final int fMessageTypeValue;
    
    private MessageType(final int messageTypeValue) {
        fMessageTypeValue = messageTypeValue;
    }
    
    int toInt() {
        return fMessageTypeValue;
    }
    
    /**
     * Every value other than 0 or 1 becomes CONTROL_PLAIN_SERIAL, so 7 would too. Validate with
     * isVaildMessagePayloadFormatInt first.
     */
    static MessageType fromInt(final int intValue) {
        if (intValue == PLAIN_SERIAL.fMessageTypeValue) {
            return PLAIN_SERIAL;
        } else if (intValue == BUFFER_ATTACHED.fMessageTypeValue) {
            return BUFFER_ATTACHED;
        } else {
            return CONTROL_PLAIN_SERIAL;
        }
    }
    
    static boolean isVaildMessagePayloadFormatInt(final int intValue) {
        return ((intValue == PLAIN_SERIAL.fMessageTypeValue)
            || (intValue == BUFFER_ATTACHED.fMessageTypeValue)
            || (intValue == CONTROL_PLAIN_SERIAL.fMessageTypeValue));
    }
}
