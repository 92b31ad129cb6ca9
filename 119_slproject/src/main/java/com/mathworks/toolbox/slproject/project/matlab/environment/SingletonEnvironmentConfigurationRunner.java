/*
 * Holds the single EnvironmentConfigurationRunner shared by the process and attaches a logging
 * listener to it once, when the class loads. As a result, every run started through getInstance
 * logs each command as it starts and whether it succeeded. The listener ignores the initializing
 * and finished events.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunnerListener;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;

import java.util.Collection;

public class SingletonEnvironmentConfigurationRunner {

    private SingletonEnvironmentConfigurationRunner() {
        // Uninstantiable
    }

    private static final EnvironmentConfigurationRunner ENVIRONMENT_CONFIGURATION_RUNNER = new EnvironmentConfigurationRunner();

    static {
        // The runner field is declared above this block, so it is already assigned when
        // getInstance is called here.
        getInstance().addListener(new EnvironmentManagementListener());
    }

    public static EnvironmentConfigurationRunner getInstance() {
        return ENVIRONMENT_CONFIGURATION_RUNNER;
    }

    private static class EnvironmentManagementListener implements JobRunnerListener<ConfigurationType, ConfigurationCommand, ConfigurationResult> {
        private final CompUtilsLogger fLogger = ProjectLoggerContainer.getLogger();

        /**
         * Left empty on purpose, so the initializing and finished events are not logged.
         */
        public void initializing(ConfigurationType configurationType, Collection<ConfigurationCommand> commandsToRun) {

        }

        public void running(ConfigurationCommand commandRunning) {
            fLogger.log("running: " + commandRunning.getDescription());
        }

        public void completed(ConfigurationCommand commandRunning, ConfigurationResult result) {
            String resultString = "Success";
            // A null result is logged as a failure, the same as an unsuccessful one.
            if (result == null || !result.isSuccess()) {
                resultString = "Failure";
            }

            fLogger.log("completed: " + commandRunning.getDescription() + " (" + resultString + ")");
        }

        public void finished(ConfigurationResult commandResult) {

        }
    }
}
