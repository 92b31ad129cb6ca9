package com.mathworks.installer.command;

/**
 * Makes the installer's commands.
 */
public final class InstallerCommandFactory {

    private InstallerCommandFactory() {
    }

    /**
     * A command that does nothing.
     */
    public static InstallerCommand createNoOpCommand() {
        return new InstallerCommand() {
            public void execute() {
            }
        };
    }
}
