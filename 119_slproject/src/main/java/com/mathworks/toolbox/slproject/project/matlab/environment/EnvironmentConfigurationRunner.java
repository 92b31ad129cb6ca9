/*
 * Builds the environment-configuration commands for a configuration type and runs them in order,
 * reporting each step to listeners through the base job-runner events. Callers must call init
 * before run: init clears the cancel flag, builds the command list and fires the initializing
 * event. run hands each command to CurrentMatlab.invokeAndWait and combines the outcomes into one
 * result for the finished event. cancel sets a flag that run checks before each command.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiInitializationCommandProvider;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunner;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EnvironmentConfigurationRunner extends AbstractJobRunner<ConfigurationType, ConfigurationCommand, ConfigurationResult> {

    /**
     * Volatile so that run, possibly on another thread, sees the list set by init; while it is
     * still null, run returns without firing any event.
     */
    private volatile Collection<ConfigurationCommand> fCommands = null;
    private final AtomicBoolean fCancelled = new AtomicBoolean(false);

    public void init(ConfigurationType classification) {
        fCancelled.set(false);

        fCommands = createCommandsFor(classification);
        fireInitializingEvent(classification, fCommands);
    }

    public void run() {
        if (fCommands == null) {
            return;
        }

        // Stays a success unless a required command fails; if several required commands fail, the
        // last failure is the one reported.
        ConfigurationResult compositeResult = ConfigurationResult.createSuccess();
        for (final ConfigurationCommand commandToRun : fCommands) {
            if (fCancelled.get()) {
                // Returning here skips the finished event, so listeners get no final result for a
                // cancelled run.
                return;
            }

            try {
                fireRunningEvent(commandToRun);

                System.out.println(commandToRun.getRunningDescription());
                CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                    public void run() throws Exception {
                        commandToRun.run();
                    }
                });
                fireCompletedEvent(commandToRun, ConfigurationResult.createSuccess());
            } catch (ProjectException ex) {
                fireCompletedEvent(commandToRun, ConfigurationResult.createFailure(ex));
                if (commandToRun.isRequired()) {
                    compositeResult = ConfigurationResult.createFailure(ex);
                }
            }
        }

        fireFinishedEvent(compositeResult);
    }

    public void cancel() {
        fCancelled.set(true);
    }

    private static Collection<ConfigurationCommand> createCommandsFor(ConfigurationType type) {
        // Only STARTUP yields commands; any other type gets an empty list, so run fires finished
        // with success straight away.
        if (type != ConfigurationType.STARTUP) {
            return new ArrayList<>();
        }

        List<ConfigurationCommand> commands = new ArrayList<>();
        for (ConfigurationCommand command : OsgiInitializationCommandProvider.generateCommands()) {
            // Inserting at index 0 reverses the provider's order, so commands A, B, C run as C, B,
            // A.
            commands.add(0, command);
        }

        return commands;
    }
}
