package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Base-class for all exceptions that can be thrown from use of the {@link WindowsServiceControl}
 * class.
 *
 */
public abstract class WindowsServiceControlException extends DispatchException {
    /** The output from the sc command. */
    private final String fCommandOutput;
    /** The enumerated error. */
    private final WindowsServiceControlError fError;

    /**
     * Constructs a {@code WindowsServiceControlException}.
     * @param commandOutput the output from the sc command.
     * @param error the enumerated error.
     * @param creator the message creator responsible for generating the <em>local</em>
     * exception message.
     */
    WindowsServiceControlException(final String commandOutput,
                                         final WindowsServiceControlError error,
                                         final I18nMatlabIdentifiedMessageCreator creator) {
        // This constructor is used for failures diagnosed from sc.exe output, so it keeps that
        // output and the diagnosed error.
        super(creator);
        fCommandOutput = commandOutput;
        fError = error;
    }

    /**
     * Constructs a {@code WindowsServiceControlException} convenience method.
     * @param creator the message creator responsible for generating the <em>local</em>
     * exception message.
     * @param e the exception that occurred.
     */
    WindowsServiceControlException(final I18nMatlabIdentifiedMessageCreator creator,
                                   final Exception e) {
        super(creator, e);
        // This is for failures with a cause but no sc.exe output. getCommandOutput returns an
        // empty string and getError returns UNKNOWN, never null, so callers need no null checks.
        fCommandOutput = "";
        fError = WindowsServiceControlError.UNKNOWN;
    }

    /**
     * Constructs a {@code WindowsServiceControlException} convenience method.
     * @param creator the message creator responsible for generating the <em>local</em>
     * exception message.
     */
    WindowsServiceControlException(final I18nMatlabIdentifiedMessageCreator creator) {
        // This is for failures with neither a cause nor sc.exe output. The defaults match the
        // constructor above: empty output and UNKNOWN.
        super(creator);
        fCommandOutput = "";
        fError = WindowsServiceControlError.UNKNOWN;
    }

    /**
     * Returns the enumerated error.
     * @return the enumerated error.
     */
    public WindowsServiceControlError getError() {
        return fError;
    }

    /**
     * Returns the command line output of the sc command.
     * @return the command line output of the sc command.
     */
    String getCommandOutput() {
        return fCommandOutput;
    }
}
