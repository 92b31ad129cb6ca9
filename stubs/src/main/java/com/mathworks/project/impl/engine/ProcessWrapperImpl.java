package com.mathworks.project.impl.engine;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.ProcessWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the host's deployment project framework (ProcessWrapperImpl): runs a program for a
 * command in a folder, hands its output and error lines to the command's status, and reports the
 * command finished, or failed with the given message when the program fails. Called members only.
 */
public class ProcessWrapperImpl implements ProcessWrapper {
    private final Command fCommand;
    private final String[] fArguments;
    private final CommandStatus fStatus;
    private final String fErrorMessage;
    private final Map<String, String> fEnvironment;
    private final File fFolder;
    private final boolean fShowCommand;
    private volatile Process fProcess;
    private volatile boolean fCanceled;

    public ProcessWrapperImpl(Command command, String[] arguments, CommandStatus status, String errorMessage,
                              Map<String, String> environment, File folder, boolean showCommand) {
        fCommand = command;
        fArguments = arguments.clone();
        fStatus = status;
        fErrorMessage = errorMessage;
        fEnvironment = environment;
        fFolder = folder;
        fShowCommand = showCommand;
    }

    public void execute() {
        if (fShowCommand) {
            fStatus.printOutputLine(String.join(" ", fArguments));
        }
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(fArguments)).directory(fFolder);
        if (fEnvironment != null) {
            builder.environment().putAll(fEnvironment);
        }
        try {
            fProcess = builder.start();
            Thread errors = copy(fProcess.getErrorStream(), true);
            copy(fProcess.getInputStream(), false).join();
            errors.join();
            int exit = fProcess.waitFor();
            if (fCanceled) {
                fStatus.canceled();
            } else if (exit != 0) {
                fail(null);
            } else {
                fStatus.finished();
            }
        } catch (IOException e) {
            fStatus.printErrorLine(e.getMessage());
            fail(e);
        } catch (InterruptedException e) {
            fProcess.destroy();
            Thread.currentThread().interrupt();
            fStatus.canceled();
        }
    }

    public void cancel() {
        fCanceled = true;
        if (fProcess != null) {
            fProcess.destroy();
        }
    }

    private void fail(Throwable cause) {
        fStatus.printErrorLine(fErrorMessage);
        fStatus.failed(cause == null ? new CommandExecutionException(fCommand)
                                     : new CommandExecutionException(fCommand, cause));
    }

    private Thread copy(final InputStream stream, final boolean errors) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (errors) {
                        fStatus.printErrorLine(line);
                    } else {
                        fStatus.printOutputLine(line);
                    }
                }
            } catch (IOException e) {
                // the program ended
            }
        }, "ProcessWrapper output");
        thread.start();
        return thread;
    }
}
