package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Information for corresponding a message of T which is to be send. Use that messages are to be sent through a Channel
 * as this carries necessary information such as the number of bytes of the entire message in the case that the message
 * contains an arbitrary number of smaller buffers.
 */
public class MessageInfo {
    private final long fMessageSizeInBytes;

    /**
     * Instantiate a MessageInfo with the size of the entire message (setup phase included) in bytes
     *
     * @param messageSizeInBytes the size of a message in bytes (including all details of the message structure)
     */
    public MessageInfo(long messageSizeInBytes) {
        // Stored as given, unchecked. It covers the whole message, setup phase and every smaller
        // buffer included.
        fMessageSizeInBytes = messageSizeInBytes;
    }

    /**
     * @return the number of bytes to be sent in the message. The size is considered complete and final.
     */
    public long getMessageSizeInBytes() {
        return fMessageSizeInBytes;
    }
}
