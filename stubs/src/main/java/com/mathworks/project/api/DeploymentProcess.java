package com.mathworks.project.api;

import com.mathworks.project.impl.model.Configuration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's deployment project framework (DeploymentProcess): runs its commands one
 * after another on a thread of its own (each to the end it reports) and tells its monitors what each one
 * reports; a command that fails ends the process.
 */
public class DeploymentProcess {
    private final Configuration fConfiguration;
    private final List<Command> fCommands;
    private final List<DeploymentProcessMonitor> fMonitors = new CopyOnWriteArrayList<DeploymentProcessMonitor>();
    private final SubProcessType fInitialType;
    private volatile SubProcessType fCurrentType;
    private volatile Command fCurrent;
    private volatile boolean fCanceled;

    public DeploymentProcess(Configuration configuration, SubProcessType initialType, Command... commands) {
        fConfiguration = configuration;
        fInitialType = initialType;
        fCurrentType = initialType;
        fCommands = Arrays.asList(commands);
    }

    public Configuration getConfiguration() {
        return fConfiguration;
    }

    public SubProcessType getInitialSubProcessType() {
        return fInitialType;
    }

    public SubProcessType getCurrentSubProcessType() {
        return fCurrentType;
    }

    public void addMonitor(DeploymentProcessMonitor monitor) {
        fMonitors.add(monitor);
    }

    public void removeMonitor(DeploymentProcessMonitor monitor) {
        fMonitors.remove(monitor);
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                runCommands();
            }
        }, "Deployment process");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        fCanceled = true;
        Command current = fCurrent;
        if (current != null) {
            current.cancel();
        }
    }

    private void runCommands() {
        if (fInitialType != null) {
            for (DeploymentProcessMonitor m : fMonitors) {
                m.subProcessStarted(fInitialType);
            }
        }
        for (Command command : fCommands) {
            if (fCanceled) {
                break;
            }
            fCurrent = command;
            for (DeploymentProcessMonitor m : fMonitors) {
                m.commandStarted(String.valueOf(command));
            }
            CommandStatus status = new CommandStatus() {
                @Override
                public void printOutputLine(String line) {
                    super.printOutputLine(line);
                    for (DeploymentProcessMonitor m : fMonitors) {
                        m.commandOutput(line);
                    }
                }

                @Override
                public void printErrorLine(String line) {
                    super.printErrorLine(line);
                    for (DeploymentProcessMonitor m : fMonitors) {
                        m.commandError(line);
                    }
                }
            };
            boolean failed;
            try {
                command.execute(status);
                failed = status.awaitEnd();
            } catch (RuntimeException e) {
                status.printErrorLine(String.valueOf(e.getMessage()));
                failed = true;
            } catch (InterruptedException e) {
                command.cancel();
                status.canceled();
                failed = false;
            }
            if (failed) {
                for (DeploymentProcessMonitor m : fMonitors) {
                    m.failed();
                }
                return;
            }
            if (status.isCanceled()) {
                fCanceled = true;
            }
        }
        for (DeploymentProcessMonitor m : fMonitors) {
            if (fCanceled) {
                m.canceled();
            } else {
                m.finished();
            }
        }
    }
}
