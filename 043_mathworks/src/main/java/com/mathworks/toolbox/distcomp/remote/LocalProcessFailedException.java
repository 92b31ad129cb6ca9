package com.mathworks.toolbox.distcomp.remote;

import java.util.List;

/**
 * A local process (for example, constructing and running a ProcessBuilder) fails due to
 * some reason (for example, some resource limit exhausted).
 */
public final class LocalProcessFailedException extends DispatchException {
    
    private final List<String> command;
    
    public LocalProcessFailedException(final String message, final List<String> command) {
        super(message);
        this.command = command;
    }
    
    public LocalProcessFailedException(final String message, final Throwable cause, final List<String> command) {
        super(message, cause);
        this.command = command;
    }
    
    @Override
    public String getMessage() {
        // Appends the command after the base message, with each part followed by a space. Example:
        // "failed" with [ssh, host] gives "failed: ssh host ".
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.getMessage());
        stringBuilder.append(": ");
        for (final String part : command) {
            stringBuilder.append(part);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }


}
