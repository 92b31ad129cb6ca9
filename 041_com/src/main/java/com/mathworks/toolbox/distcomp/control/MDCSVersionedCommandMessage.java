package com.mathworks.toolbox.distcomp.control;

/**
 * Override the MDCSCommandMessage with a version to allow remotely sent messages
 * to be enhanced to contain version information needed for checking compatibility.
 */
class MDCSVersionedCommandMessage extends MDCSCommandMessage {
    private static final long serialVersionUID = -2847530289486194514L;

    private final int fSenderVersion;

    MDCSVersionedCommandMessage(final MDCSCommand command, final int senderVersion) {
        super(command);
        fSenderVersion = senderVersion;
    }

    int getSenderVersionNumber() {
        return fSenderVersion;
    }
}
