package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.install.udc.UdcUtil;
import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install.udc.UsageDataCollectorKey;
import com.mathworks.install_task.ExceptionHandler;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.ArgumentLoggingFilterImpl;
import com.mathworks.instutil.logging.SensitiveInformationLoggingFilterStrategyImpl;
import com.mathworks.webproxy.ProxyAuthenticationUI;
import com.mathworks.webproxy.ProxyAuthenticator;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.UIModule;
import com.mathworks.wizard.ui.components.ComponentsModule;
import com.mathworks.wizard.ui.help.HelpModule;
import com.mathworks.wizard.ui.laf.LookAndFeelModule;
import com.mathworks.wizard.ui.navigation.NavigationModule;
import com.mathworks.wizard.ui.panels.PanelsModule;
import com.mathworks.wizard.ui.silent.SilentModule;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Static utility class for starting the installer/wizard.
 */
final class WizardLauncher {
	
	private WizardLauncher(){}

	/**
	 * Start either the interactive or silent wizard depending on the mode set via the command line arguments.
	 * There are a variable number of {@link Module}s that can be provided in order to override all or some of the default functionality.
	 * The primary use cases for doing this are tests and batch mode, and overriding only the parts of functionality
	 * necessary for this functionality is a best practice.
	 * @param args See {@link PropertiesModule#PropertiesModule(String[])} for details.
     * @param loggingModule The module that defines how log messages will be processed.
     * @param propertyModule The module that handles all of the {@link Properties} set by the user and installation framework.
     * @param modules A variable number of Guice modules that can be used to override some or all of the existing behavior.
	 * @return The {@link ExitHandler} that can be used to receive a update regarding whether the wizard is running/was successful/was cancelled.
	 */
	static ExitHandler start(final String[] args, final Module loggingModule, final Module propertyModule, final Module... modules){
		
        // The logger is built in its own injector first because the properties injector below
        // binds this exact instance.
        final AppLogger logger = getLogger(loggingModule);
		final Properties properties = getProperties(logger, args, propertyModule);
		
		// The mode defaults to "interactive", and all mode checks in this class ignore case.
		final String mode = properties.getProperty(PropertyKey.MODE.get(), "interactive");

        // Resets the silent flag on every start; only startSilentWizard sets it back to true.
        UdcUtil.getInstance().setSilent(false);

		if(mode.equalsIgnoreCase("silent")){
			// Silent mode forces headless AWT unless "bat" is "true" (any case). This has to
			// happen before AWT first reads java.awt.headless, or it has no effect.
			if(!Boolean.valueOf(Boolean.parseBoolean(properties.getProperty("bat", "false")))){
				System.setProperty("java.awt.headless", "true");
			}
			return startSilentWizard(logger, properties, modules);
		}

		// An interactive run needs a display. Without one, no injector is built and the caller
		// gets a handler that reports FAILED.
		if(GraphicsEnvironment.isHeadless()){
			return printDisplayErrorAndExit();
		}
		
		return startWizard(logger, properties, modules);
	}

    /**
     * Initialize the application's logger.
     * @param loggingModule The module that defines the application's logger.
     * @return The {@link AppLogger} that will be used.
     */
    private static AppLogger getLogger(final Module loggingModule) {
        final Module defaultLoggerModule = new LoggerModule();

        // This injector holds only the logging bindings, so nothing else can affect which logger
        // is returned.
        final Injector injector = Guice.createInjector(Modules.override(defaultLoggerModule).with(loggingModule));
        return injector.getInstance(AppLogger.class);
    }

    /**
     * Start the silent wizard.
     *  @param logger The {@link AppLogger} to set for all modules.
     * @param properties The {@link Properties} to use as properties for all modules.
     * @param modules A variable number of Guice modules that can be used to override default behavior.
     * @return The {@link ExitHandler} that can be used to get information about the wizard's completion success
     */
    private static ExitHandler startSilentWizard(final AppLogger logger, final Properties properties, final Module... modules) {

        UdcUtil.getInstance().setSilent(true);
        // The caller's modules override SilentModule, and the result in turn overrides the base
        // modules in startWizard. The order of precedence is caller, then silent, then base.
        return startWizard(logger, properties, Modules.override(new SilentModule()).with(modules));
    }

    /**
     * Read in the properties file and parse the command line arguments and store them all in a {@link Properties} object.
     * @param logger The {@link AppLogger} to use when reading properties.
     * @param args The command line arguments the user has passed to the application.
     * @param propertyModule The module that defines the {@link Properties} to set for the application.
     * @return All application properties.
     */
    private static Properties getProperties(final AppLogger logger, final String[] args, final Module propertyModule) {

        // Create the injector object
        final PropertiesModule propertiesModule = new PropertiesModule(args);
        // These three modules are combined, not overridden, so a key bound in more than one of
        // them makes injector creation fail.
        final Injector injector = Guice.createInjector(propertiesModule, propertyModule, new AbstractModule() {
            @Override
            protected void configure() {
                bind(AppLogger.class).toInstance(logger);
            }
        });

        final Properties properties = injector.getInstance(Properties.class);
        return properties;
    }

	/**
	 * Start the wizard.
     * @param logger The {@link AppLogger} to set for all modules.
     * @param properties The {@link Properties} to use as properties for all modules.
     * @param modules A variable number of Guice modules that can be used to override default behavior.
     * @return The {@link ExitHandler} that can be used to get information about the wizard's completion success
	 */
	private static ExitHandler startWizard(final AppLogger logger, final Properties properties, final Module... modules){

        // Console, file and level are configured before any bindings are created, so their output
        // goes to the configured destinations.
        initLogger(logger, properties);

        // Modules.combine allows each key to be bound only once among these modules. Only the
        // modules passed in may replace a binding.
        Module baseModule = Modules.combine(
                new UIModule(),
                new ComponentsModule(),
                new HelpModule(),
                new LookAndFeelModule(),
                new PanelsModule(),
                new NavigationModule(),
                new WizardModule(),
                new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(AppLogger.class).toInstance(logger);
                        bind(Properties.class).toInstance(properties);
                    }
                });

        // The given modules override the combined default bindings.
        final Injector injector = Guice.createInjector(Modules.override(baseModule).with(modules));

        final ExceptionHandler exceptionHandler = injector.getInstance(ExceptionHandler.class);
        // Initialized before the remaining objects are fetched, so it is in place while they are
        // created.
        exceptionHandler.initialize();

        // Install the proxy authenticator as the default authenticator.
        final ProxyAuthenticator authenticator = injector.getInstance(ProxyAuthenticator.class);
        authenticator.setAsDefault(injector.getInstance(ProxyConfiguration.class), injector.getInstance(ProxyAuthenticationUI.class));

        final WizardFactory wizardFactory = injector.getInstance(WizardFactory.class);

        // Steps are created on the calling thread, but the sequence runs later on the event
        // dispatch thread.
        final List<Step> steps = wizardFactory.createWorkflowSteps(injector.getInstance(Workflow.class));
        final StepSequencer stepSequencer = wizardFactory.createStepSequencer();

        // WizardModule binds this as a singleton. Unless an override rebinds it, this is the same
        // instance the wizard reports its status to.
        final ExitHandler exitHandler = injector.getInstance(ExitHandler.class);

        final UsageDataCollector collector = injector.getInstance(UsageDataCollector.class);
        // Usage data is recorded before the admin check, so it is also collected when that check
        // fails.
        collectUserArguments(collector, properties);
        UdcUtil.collectBasicSessionInfo(collector);
        UdcUtil.collectOsInfo(collector, injector.getInstance(ExecutorService.class));
        // If adminPrompt returns false, the wizard never starts and the exit handler is marked
        // FAILED right away.
        if(injector.getInstance(SecurityOverride.class).adminPrompt()){
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    // invokeLater returns at once, so start returns before the wizard ends.
                    // Callers use the returned handler to wait.
                    stepSequencer.startSequence(steps.toArray(new Step[steps.size()]));
                }});
        }
        else{
            exitHandler.exit(ExitStatus.FAILED);
        }
        // This runs as soon as the sequence has been queued, not when the wizard finishes.
        exceptionHandler.exit();
        return exitHandler;
    }

    /**
     * Determine the list of all arguments the user passed to the application. Arguments rejected by the logging filter, such as sensitive information, are ignored.
     * @param collector The {@link UsageDataCollector} to add an entry for the command line arguments.
     * @param properties The {@link Properties} that will be processed in order to determine the list of all arguments the
     * user passed to the application.
     */
    protected static void collectUserArguments(final UsageDataCollector collector, final Properties properties) {
        // Get the list of command line arguments, filtering out any sensitive information
        final ArgumentLoggingFilterImpl filter = new ArgumentLoggingFilterImpl(new SensitiveInformationLoggingFilterStrategyImpl());
        // Defaults are included, and the iteration order is whatever the set yields. A rejected
        // name is dropped together with its value.
        final Set<String> propertyNames = properties.stringPropertyNames();
        final StringBuilder commandLineArgs = new StringBuilder();
        for (final String propertyName : propertyNames) {
            if (filter.shouldLog(propertyName)) {
                commandLineArgs.append(propertyName);
                
                // Add the argument value, if it exists
                final String argValue = properties.getProperty(propertyName);
                if (argValue != null) {
                    commandLineArgs.append(" ").append(argValue);
                }
                
                // A space follows every entry. For a=1 and b=2 this builds "a 1 b 2 ", or the same
                // pairs in another order.
                commandLineArgs.append(" ");
            } 
            
        }
        
        // Trimming removes the trailing separator, so the example is stored as "a 1 b 2".
        collector.addData(UsageDataCollectorKey.USAGE_DATA_COMMAND_LINE_ARGUMENTS, commandLineArgs.toString().trim());

        // The mode entry is always added, falling back to the interactive mode.
        collector.addData(UsageDataCollectorKey.USAGE_DATA_MODE, properties.getProperty(PropertyKey.MODE.get(), "interactive"));
    }

	/**
	 * Required if Java is running in a Headless environment (i.e., no display) and the no arguments are passed into the wizard.
	 * This is because a GUI wizard cannot be run in a headless environment.  If the program must be silent, login node or otherwise, the property MODE "silent"
	 * must be passed to the wizard as an Argument.
	 * @return An {@link ExitHandler} that returns {@link ExitStatus#FAILED} to represent that it was not possible to start the GUI wizard.
	 */
	private static ExitHandler printDisplayErrorAndExit() {
		// This goes to standard output because initLogger never runs on this path.
		System.out.println(WizardResourceKeys.DISPLAY_ERROR.getString());
		return new ExitHandler() {
			
			@Override
			public ExitStatus waitFor() {
				// Always FAILED without blocking, and exit does nothing, so this status can never
				// change.
				return ExitStatus.FAILED;
			}
			
			@Override
			public void exit(final ExitStatus sucess) {
				// Do nothing
			}
		};
	}

	/**
	 * Initialize the logger.
     * @param logger The {@link AppLogger} to initialiize.
     * @param properties The {@link Properties} to use in initializing the {@link AppLogger}.
	 */
	private static void initLogger(final AppLogger logger, final Properties properties) {
		// Console and file output are enabled first, so the input file contents logged last reach
		// both.
		enableConsoleLogging(logger, properties);
		enableFileLogging(logger, properties);
		setLogLevel(logger, properties);
		printInputFileContentsToLog(logger, properties);
	}

	/**
	 * Enable console logging if this property is set to true or if the program is being run in silent mode.
     * @param logger The {@link AppLogger} to enable or disable console logging for.
     * @param properties The {@link Properties} to use in determining whether to enable console logging.
	 */
	private static void enableConsoleLogging(final AppLogger logger, final Properties properties) {
		
		final String consoleLog = properties.getProperty(PropertyKey.CONSOLE_LOG.get());
		
		// An explicit value takes precedence over the mode. "false", or anything other than
		// "true", keeps console logging off even in silent mode.
		if(consoleLog != null){
			if(Boolean.parseBoolean(consoleLog)){
				logger.enableConsoleLogging();
			}
		}
		else if("silent".equalsIgnoreCase(properties.getProperty(PropertyKey.MODE.get(), "interactive"))){
			logger.enableConsoleLogging();
		}
	}

	/**
	 * Enable file logging for the application.
     * @param logger The {@link AppLogger} to enable file logging for.
     * @param properties The {@link Properties} to use in enabling file logging.
	 */
	private static void enableFileLogging(final AppLogger logger, final Properties properties) {
		// Falls back to the logger's default log file when no output file is given.
		final String outputLog = PropertyKey.OUTPUT_FILE.getProperty(properties, logger.getDefaultOutputLog());
		logger.enableLoggingToSpecifiedFile(outputLog);
	}

	/**
	 * Set the logging level for the application.
     * @param logger The {@link AppLogger} to set the logging level for.
     * @param properties The {@link Properties} to use in setting the logging level for the application.
	 */
	private static void setLogLevel(final AppLogger logger, final Properties properties) {
		// Only "true" (any case) lowers the level to FINE. Any other value leaves the level
		// unchanged.
		if(properties.getProperty(PropertyKey.DEBUG.get(), "false").equalsIgnoreCase("true")) {
			logger.setLevel(Level.FINE);
		}
	}

	/**
	 * Print the contents of the input file to the log, if one exists.
     * @param logger The {@link AppLogger} to print the contents of the input file to.
     * @param properties The {@link Properties} to use in determining the file path.
	 */
	private static void printInputFileContentsToLog(final AppLogger logger, final Properties properties){
		String infile = PropertyKey.INPUT_FILE.getProperty(properties);
		// An empty value means no file is read.
		if(!infile.isEmpty()){
			try {
				 // A relative path is resolved against the working directory and read with the
				 // platform default charset.
				 String contents = FileUtils.readFileToString(new File(infile).getAbsoluteFile());
				 logger.logMsg("Input file:" + System.getProperty("line.separator") + contents);
			} catch (IOException e) {
				// A read failure is logged and startup carries on.
				logger.logMsg("Error reading file " + infile);
				logger.logMsg(e.getMessage());
			}
		}
	}
}
