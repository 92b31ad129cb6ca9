/*
 * Holds a shell command as a list of words and gives it value equality: two instances are equal
 * and hash alike when their lists are equal.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Arrays;
import java.util.List;

public class SimpleShellCommand implements ShellCommand {
    private final List<String> fCommand;

    /**
     * Keeps the caller's list itself, so later changes to that list change this command.
     */
    public SimpleShellCommand(final List<String> command) {
        super();
        fCommand = command;
    }

    public SimpleShellCommand(final String ... commandParts) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        fCommand = Arrays.asList(commandParts);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellCommand#getCommand()
     */
    @Override
    public List<String> getCommand() {
        return fCommand;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fCommand;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) return true;
        // Comparing exact classes means a subclass instance never equals a SimpleShellCommand.
        if ((null == rhs) || (getClass() != rhs.getClass())) return false;
        final SimpleShellCommand other = (SimpleShellCommand)rhs;

        {
            final Object lhsCommand = fCommand;
            final Object rhsCommand = other.fCommand;
            if (lhsCommand != null ? !lhsCommand.equals(rhsCommand) : rhsCommand != null) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, matching equals, which treats two null lists as equal.
        return (null != fCommand)
               ? fCommand.hashCode()
               : 0;
    }
}
