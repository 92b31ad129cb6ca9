package com.mathworks.hg.peer;

/**
 * A peer that runs the host's commands: the host hands it a command id and a handle to the
 * command's data.
 */
public interface CommandTarget {
    void executeCommand(int command, long data);
}
