/*
 * Delivers busy and idle notifications by running one of two external scripts fixed at
 * construction, and treats a non-zero exit status or a launch failure as a
 * NotificationFailedException. Both script files must exist when the sender is built. Each run
 * captures the combined stdout and stderr in memory for logging, and can also copy it to an
 * optional stream supplied by the caller.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.logging.Level;

import org.apache.commons.io.output.TeeOutputStream;

public final class ScriptNotificationSender implements NotificationSender {

    private final File fBusyScript;
    private final File fIdleScript;
    /**
     * Optional: when null, the script output is only captured in memory and logged.
     */
    private final OutputStream fOutputStream;

    public ScriptNotificationSender(final File busyScript, final File idleScript) {
        fBusyScript = busyScript;
        fIdleScript = idleScript;
        // Runs after both fields are assigned because it reads them. A missing script aborts
        // construction with IllegalStateException, and the busy script is checked first.
        checkScriptLocations();

        fOutputStream = null;
    }

    public ScriptNotificationSender(final File busyScript, final File idleScript, final OutputStream outputStream) {
        fBusyScript = busyScript;
        fIdleScript = idleScript;
        checkScriptLocations();

        fOutputStream = outputStream;
    }

    @Override
    public void sendBusyNotification() throws InterruptedException, NotificationFailedException {
        runScript(fBusyScript);
    }

    @Override
    public void sendIdleNotification() throws InterruptedException, NotificationFailedException {
        runScript(fIdleScript);
    }

    private void checkScriptLocations() {
        if (!fBusyScript.exists()) {
            throw new IllegalStateException("Busy notification script does not exist in the script root. " +
                                                    "Busy script should be: " + fBusyScript);
        } else if (!fIdleScript.exists()) {
            throw new IllegalStateException("Idle notification script does not exist in the script root. " +
                                                    "Idle script should be: " + fIdleScript);
        }
    }

    private void runScript(final File script) throws InterruptedException, NotificationFailedException {
        final CommandLine cmdLine = new CommandLine(script.toString());
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final OutputStream realOutputStream;
        if (fOutputStream != null) {
            // The tee writes every byte to both the in-memory buffer and the caller's stream, so
            // the log still sees the full output.
            realOutputStream = new TeeOutputStream(outputStream, fOutputStream);
        } else {
            realOutputStream = outputStream;
        }
        try {
            // Stdout and stderr are sent to the same stream, so the logged output interleaves
            // both.
            cmdLine.environment().clear();
            cmdLine.redirectOutput(realOutputStream);
            cmdLine.redirectError(realOutputStream);

            final Process p = cmdLine.start();
            // Blocks until the script exits, and an interrupt here propagates to the caller as
            // InterruptedException.
            final int retVal = p.waitFor();
            // A non-zero exit is logged at WARNING together with the captured output, but the
            // exception message carries only the script path and the exit code.
            if (retVal != 0) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script +
                        ". Error code: " + retVal + ". Output: " + getOutput(outputStream));
                throw new NotificationFailedException("Failed to run script: " + script +
                                                              ". Error code: " + retVal);
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Output of " + script + ": " + getOutput(outputStream));
            }
        } catch (final IOException | InvalidUserOrPasswordException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script, e);
            throw new NotificationFailedException("Failed to run script: " + script, e);
        } finally {
            try {
                // Only the internal buffer is closed, so the caller-supplied stream stays open for
                // later runs.
                outputStream.close();
            } catch (final IOException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to close script logging output stream.", e);
            }
        }
    }

    private static String getOutput(final ByteArrayOutputStream os) {
        try {
            // Decodes with the platform default charset and trims surrounding whitespace, so
            // output consisting only of a trailing newline is logged as empty.
            return os.toString(Charset.defaultCharset().name()).trim();
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException("Default charset not recognized", e);
        }
    }
}
