/*
 * Defines a command kind whose content is a list of strings; ProtocolProvider registers
 * shell-sending protocols for it.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.List;

public interface ShellCommand extends Command {

    List<String> getCommand();
}
