package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;

/**
 * Decorates a CommandLine with the address to be used for native IPC.
 */
public class NativeIpcCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final String fIpcAddress;

    /**
     * The IPC address to be communicated to MATLAB as an
     * environment variable.
     */
    private static final String WORKER_IPC_ADDRESS = "WORKER_IPC_ADDRESS";

    public NativeIpcCommandLineDecorator(final CommandLineBuilder commandLineBuilder, final String ipcAddress) {
        fCommandLineBuilder = commandLineBuilder;
        fIpcAddress = ipcAddress;
    }

    public CommandLine getCommandLine() {
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine();
        // This is put after the wrapped builder has run, so it replaces any WORKER_IPC_ADDRESS
        // from the configured environment.
        commandLine.environment().put(WORKER_IPC_ADDRESS, fIpcAddress);
        return commandLine;
    }
}
