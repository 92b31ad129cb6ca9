package com.mathworks.toolbox.distcomp.control;

/**
 * Creates the queue status command, which needs no configuration parsing.
 */
public class QueueStatusConfigParser {

    /**
     * Only the static factory is used. It reads no configuration and returns a fresh, stateless
     * command each call.
     */
    private QueueStatusConfigParser() {}

    /**
     * Creates a new queue status command.
     */
    public static QueueStatusCommand createQueueStatusCommand() {
        return new QueueStatusCommand();
    }
}
