package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;

/**
 * {@link WindowsServiceControlProblemDiagnosedException} is thrown when a service
 * operation was unsuccessful and the problem has been diagnosed from the sc command output.
 *
 */
public final class WindowsServiceControlProblemDiagnosedException
        extends WindowsServiceControlException {
    /**
     * The enumerated error.
     */
    private final WindowsServiceControlError fError;

    /**
     * Creates a new {@code WindowsServiceControlProblemDiagnosedException}.
     * @param error the enumerated error.
     * @param commandOutput the output of the sc command.
     */
    WindowsServiceControlProblemDiagnosedException(
            final WindowsServiceControlError error, final String commandOutput) {
        super(commandOutput, error, ScRemoteErrorCode.WindowsServiceControlProblemDiagnosed);
        // This holds the same value the base class stores. It is kept here for the message
        // arguments.
        fError = error;
    }

    @Override
    protected Object[] getMessageArguments() {
        // The arguments are positional: sc.exe output, the platform line separator, then the
        // error's string form. The order must match the WindowsServiceControlProblemDiagnosed
        // message.
        return new Object[]{getCommandOutput(),
                System.getProperty("line.separator"),
                fError.toString()};
    }
}
