package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.instutil.logging.LoggingFilterStrategy;
import com.mathworks.instutil.logging.SensitiveInformationLoggingFilterStrategyImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An abstract class providing a way to launch the installer platform (and any parent containers).
 */
public abstract class AbstractLauncher {

    /**
     * Set only by launch(). waitForExitCode() throws until launch() has been called.
     */
    private ExitHandler exitHandler;

    /**
     * @return the Guice modules containing one or more installer implementations. Any modules
     * passed into launch() method will override these modules.
     */
    protected abstract Module[] getModules();

    /**
     * @return the Guice module containing the logging strategy. The default strategy is
     * SensitiveInformationLoggingFilterStrategyImpl
     */
    protected Module getLoggingStrategyModule() {

        // This is the default binding; subclasses override this method to use a different
        // LoggingFilterStrategy.
        return new AbstractModule() {
            protected void configure() {
                bind(LoggingFilterStrategy.class).to(SensitiveInformationLoggingFilterStrategyImpl.class);
            }
        };

    }

    /**
     * @return the Guice module containing the platform's logger configuration.
     */
    protected Module getLoggingConfigurationModule() {
        return new LoggerModule();
    }

    /**
     * Launches the installer platform in standalone mode.
     *
     * @param arguments the args to pass to the installer
     * @param modules   the modules to override the default installer implementation.
     */
    public void launchStandalone(final String[] arguments, final Module... modules) {
        // The arguments are copied into a growable list because Arrays.asList is fixed-size, and
        // both launch and addAdditionalArguments append to the list. The caller's array is left
        // unchanged.
        final Collection<String> argList = new ArrayList<String>();
        argList.addAll(Arrays.asList(arguments));
        // For example, this appends "-standalone".
        argList.add('-' + PropertyKey.STANDALONE.get());

        launch(argList, modules);
    }

    /**
     * Allows a subclass platform to add additional arguments before launching
     *
     * @param argList the list to add to
     */
    protected void addAdditionalArguments(final Collection<String> argList) {

    }

    /**
     * Launches the installer platform.
     *
     * @param argList the argList to pass to the installer
     * @param modules the modules to override the default installer implementation.
     */
    public void launch(final Collection<String> argList, final Module... modules) {
        // This runs before the list becomes an array, so subclass arguments reach the wizard.
        // argList must therefore be mutable.
        addAdditionalArguments(argList);
        // Bindings in the passed modules replace matching bindings from getModules().
        exitHandler = WizardLauncher.start(argList.toArray(new String[argList.size()]),
                getLoggingConfigurationModule(),
                getLoggingStrategyModule(),
                Modules.override(getModules()).with(modules));

    }

    /**
     * Waits until the installation is exited for whatever reason.
     *
     * @return the exit code
     */
    public int waitForExitCode() {
        if (exitHandler == null) {
            throw new IllegalStateException("launch() method must be called before waitFor()");
        }
        return exitHandler.waitFor().getExitCode();
    }
}
