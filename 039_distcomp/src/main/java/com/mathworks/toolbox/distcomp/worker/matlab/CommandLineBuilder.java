/*
 * Supplies a CommandLine; the decorators in this package wrap one and add environment settings.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;

public interface CommandLineBuilder {
    CommandLine getCommandLine();
}
