package com.mathworks.installer.command;

/**
 * A step the installer runs when it ends, such as after an uninstall.
 */
public interface InstallerCommand {

    void execute();
}
