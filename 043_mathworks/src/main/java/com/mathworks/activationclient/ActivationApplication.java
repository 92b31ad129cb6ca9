/*
 * Entry point for the activation client. It turns command-line switches into a Properties set that
 * falls back to the JVM system properties and applies a few keys at once. Then, if a graphical
 * environment is present, it runs either a silent activation controller or an interactive client.
 * The static resource bundle is built in the constructor before anything reads it, and the
 * POLYSPACE handler adds to it. The instance is also the exception handler and service-thread
 * view: it forwards exceptions to whichever controller the chosen mode installed, and gives
 * service threads logging, localized strings, transport properties and a lazily created thread
 * pool.
 */
package com.mathworks.activationclient;

import com.mathworks.activationclient.silent.SilentActivationController;
import com.mathworks.activationclient.silent.SilentActivationControllerImpl;
import com.mathworks.instutil.InstUtilExceptionHandler;
import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadFactoryImpl;
import com.mathworks.instutil.services.ServiceThreadView;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ArchGuiFactoryImpl;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.DefaultActivationService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;

import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class ActivationApplication implements InstUtilExceptionHandler, ServiceThreadView {
    private LoginService lws = null;
    private ActivationService aws = null;
    private final Properties properties;
    /**
     * Value stored for a switch with no value after it, either because it is the last token or
     * because the next token starts with a dash.
     */
    private static final String DEFAULT_SWITCH_VALUE = "true";
    private String awsUrl;
	private InstUtilExceptionHandler exceptionHandler;
	final String release;
	final String osVersion;
	/**
	 * Static and shared by every instance. It is assigned in the constructor, so the static
	 * POLYSPACE handler and intlString depend on a constructor having run first.
	 */
	private static WIResourceBundle resources;
	private static final String RESOURCES = "com.mathworks.activationclient.resources.RES_activationclient";
	private WILogger logger;
	final String clientVersion;
	/**
	 * Built for the "http" transport and handed to service threads through
	 * getTransportClientProperties.
	 */
	private final MWTransportClientProperties tcp = MWTransportClientPropertiesFactory.create("http");
	/**
	 * Created lazily by getExecutor and shut down at the end of go; stays null if no service
	 * thread asks for it.
	 */
	private ExecutorService executor;
	
	/**
	 * Maps short switch names to full property keys. A switch not listed keeps its own name, so
	 * -polyspace is stored under "polyspace".
	 */
	private static final Map<String, String> cmdLinePropertyShorthandMap = new HashMap<String, String>();
	
	static {
		cmdLinePropertyShorthandMap.put("root", "matlabRoot");
		cmdLinePropertyShorthandMap.put("v", "verbose");
		cmdLinePropertyShorthandMap.put("log", "logPath");
		cmdLinePropertyShorthandMap.put("key", "activationKey");
		cmdLinePropertyShorthandMap.put("token", "securityToken");
		cmdLinePropertyShorthandMap.put("lws", "loginWebService");
		cmdLinePropertyShorthandMap.put("aws", "activationWebService");
		cmdLinePropertyShorthandMap.put("id", "entitlementId");
		cmdLinePropertyShorthandMap.put("email", "userEmail");
		cmdLinePropertyShorthandMap.put("file", "licenseFile");
		cmdLinePropertyShorthandMap.put("anon", "isAnonymous");
		cmdLinePropertyShorthandMap.put("type", "activationType");
		cmdLinePropertyShorthandMap.put("silent", "isSilent");
	}

    public static void main(final String[] argv) {
        final ActivationApplication staa = new ActivationApplication(Arrays.asList(argv));
        staa.go();
    }
    
    /**
     * Same as main, but the given services are injected after normal construction; goInteractive
     * passes them on to the component factory.
     */
    public static void mainWithServiceOverrides (final ActivationService aws, final LoginService lws, final String[] argv) {
        final ActivationApplication staa = new ActivationApplication(aws, lws, Arrays.asList(argv));
        staa.go();
    }

    private ActivationApplication(final List<String> argv) {
    	// getProperty falls back to the JVM system properties, but containsKey sees only entries
    	// added to this object. The handler loop below therefore reacts to command-line and file
    	// values, not to -D settings.
    	properties = new Properties(System.getProperties());
    	// Must run before the resources.getString calls below and before the handlers, because
    	// POLYSPACE adds to this bundle.
    	createResourceBundle(new ArchGuiFactoryImpl().create());
        resources.addResource("com.mathworks.activationclient.resources.RES_activationclient_notranslation");
        release = resources.getString("releasenum.text");
        osVersion = InstallerUtilities.getOsVersionString();
        final String logName = resources.getString("log.name");
        logger = new WILogger(this.getClass().getPackage().getName()+ "." + this.getClass().getSimpleName() , logName);
        // The file named by propertiesFile is merged after this, so its values replace
        // command-line values for the same key.
        argv2Properties(properties, argv);
       	// Handlers run in enum declaration order. PROP_FILE therefore loads its file first, and
       	// any activationWebService or polyspace keys the file supplies are seen by the later
       	// handlers in this same loop.
       	for (PropertyHandler handler : PropertyHandler.values()) {
       		if (properties.containsKey(handler.getName()))
       			executeAction(handler);
       	}
        // Read after the handlers, so any bundles added by POLYSPACE are already present.
        clientVersion = InstallerUtilities.getClientVersion(resources);
    }

    private ActivationApplication(final ActivationService aws, final LoginService lws, final List<String> argv) {
		this(argv);
    	// These are the JUnit injections of the ws object.
        this.aws = aws;
        this.lws = lws;
	}

    private void executeAction(PropertyHandler handler) {
		handler.action.execute(this, properties.getProperty(handler.getName()));
	}

	private void createResourceBundle(ArchGui archGui) {
		ActivationApplication.resources = new WIResourceBundle(RESOURCES, this, archGui);
	}

	private void go() {
    	// Nothing runs without a graphical environment, silent mode included; in that case
    	// isDisplayAvailable has already printed the error text and no log is started.
    	if (isDisplayAvailable()) {
        	logger.start(resources.getString("log.activationclient.start"));
        	// Boolean.valueOf is true only for "true" in any letter case. An absent key, looked up
        	// with the system-property fallback, gives false; a bare -silent switch stores "true".
        	final boolean isSilent = Boolean.valueOf(properties.getProperty("isSilent"));
        	if (isSilent) 
        		goSilent(resources, logger);
        	else
        		goInteractive(resources, logger);
        	logger.exit();
        	// The pool is shut down only if some service thread requested one.
        	if (executor != null) {
        		executor.shutdown();
        	}
		}
	}


	private void goInteractive(WIResourceBundle resources, WILogger logger) {
		logger.info(resources.getString("log.activationclient.goInteractive"));
		final DefaultActivationClientComponentFactory factory = new DefaultActivationClientComponentFactory(properties, aws, lws);
        final ActivationClient client = new ActivationClientImpl(resources, logger, properties, factory);
        exceptionHandler = client;
        client.start();
	}

	private void goSilent(WIResourceBundle resources, Logger logger) {
		logger.info(resources.getString("log.activationclient.goSilent"));
		// The silent controller uses this local service, built from release, OS version and
		// properties; the aws field is not consulted here.
		final ActivationService aws = new DefaultActivationService(release, osVersion, properties);
		ServiceThreadFactoryImpl stf = new ServiceThreadFactoryImpl();
        // run() is called directly, so binding finishes on this thread before the endpoint
        // override and the activation that follow.
        stf.createBindingThread(this, new Service[]{aws}, null, true).run();
        try {
            // awsUrl comes from the AWS handler (activationWebService property) and is applied
            // after binding.
            if (null != awsUrl) aws.setEndpointURL(awsUrl);
            final SilentActivationController sactl = new SilentActivationControllerImpl(resources, logger, properties, aws);
            exceptionHandler = sactl;
            sactl.activate();
        } 
        catch (final Throwable exc) {
            // Any failure in endpoint setup or activation is reported as fatal, which forwards it
            // to exceptionHandler.
            exception(exc, true);
        }
	}
	
    /**
     * Returns false when AWT reports a headless instance or the check itself throws, after
     * printing the localized error text to standard output.
     */
    private boolean isDisplayAvailable() {
    	boolean canProceed = true;
		try {
			if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance())
				canProceed = false;
		} catch (Throwable e) {
			canProceed = false;
		}
		if (!canProceed) {
	    	final String noDisplayText = resources.getString("error.display");
			System.out.print(noDisplayText);
		}
		return canProceed; 
	}

	/**
	 * Walks the arguments as a queue. Tokens without a leading dash are skipped until a switch is
	 * found; the dash is stripped and any shorthand is expanded. The next token becomes the value
	 * unless it is missing or is itself a switch. Example: [stray, -key, ABC, -v, -file, x.lic]
	 * gives activationKey=ABC, verbose=true and licenseFile=x.lic, and stray is dropped.
	 */
	static void argv2Properties(Properties prop, List<String> propStringAry) {
        assert(propStringAry != null);
        assert(prop != null);
        
        Queue<String> qArgv = new LinkedList<String>(propStringAry);
        while (!qArgv.isEmpty()) {
            String key = "";
            // Non-switch tokens are consumed here. If the queue empties first, key is left as a
            // non-switch and nothing is stored.
            while (!key.startsWith("-") && (!qArgv.isEmpty())) 
            	key = qArgv.poll();
            String val = null;
            if (key.startsWith("-")) {
                key = key.substring(1);
                if (cmdLinePropertyShorthandMap.containsKey(key)) 
                	key = cmdLinePropertyShorthandMap.get(key);
                // A value cannot itself begin with a dash. Such a token stays in the queue as the
                // next switch, and the current switch gets "true".
                String maybeVal = qArgv.peek();
                if (null != maybeVal) {
                    if (!maybeVal.startsWith("-"))
                    	val = qArgv.poll();
                    else
                        val = DEFAULT_SWITCH_VALUE;
                }
                else
                    val = DEFAULT_SWITCH_VALUE;
                // A repeated switch overwrites the earlier value, so the last occurrence wins.
                prop.put(key, val);
            }
        }
    }
    
    /**
     * Merges the properties read from the given stream into the application properties.
     * Read failures are ignored.
     */
    private void loadIniFile(InputStream is) {
        Properties p = new Properties();
    	if (null != is) {
            // putAll runs only after load returns, so a read error leaves the application
            // properties unchanged; the stream is closed in every case.
            try {p.load(is);  properties.putAll(p);}
            catch (Throwable t) {;}
            finally {try {is.close();} catch (Throwable t) {;}}
    	}
    }

    /**
     * Returns null for a null path or a file that cannot be opened, and loadIniFile treats null as
     * nothing to load.
     */
    private static InputStream getIniFileStream(String path) {
        InputStream result = null;
        if (null != path) {
        	try  { result = new PropertiesFileSeparatorStream(new FileInputStream(path)); }
        	catch (FileNotFoundException fnfe) {;}
        }
        return result;
    }

	/**
	 * Keys the application acts on at construction, before the mode is chosen; each handler runs
	 * only when its key is present.
	 */
	enum PropertyHandler {
		PROP_FILE("propertiesFile", new PropertyAction() {
            public void execute(ActivationApplication client, String propertyValue) {
            	client.loadIniFile(getIniFileStream(propertyValue));
            }
			}),
		AWS("activationWebService", new PropertyAction() {
            public void execute(ActivationApplication client, String propertyValue) {
            	// Stored for goSilent, which applies it to the silent activation service.
            	client.awsUrl = propertyValue;
            }
			}),
		LWS("loginWebService", new PropertyAction() {
            public void execute(ActivationApplication client, String propertyValue) {
            }
			}),
		POLYSPACE("polyspace", new PropertyAction() {
            public void execute(ActivationApplication client, String propertyValue) {
            	// Writes to the static bundle, which the constructor has already created before
            	// the handlers run.
            	resources.addResource("com.mathworks.activationclient.resources.RES_Polyspace");
                resources.addResource("com.mathworks.activationclient.resources.RES_Polyspace_notranslation");
            }
            }),;
		
		private final String name;
		private final PropertyAction action;

		PropertyHandler(String name, PropertyAction action) {
			this.name = name;
			this.action = action;
		}
		
		public String getName() {
			return name;
		}
	}

	interface PropertyAction {
		void execute(ActivationApplication client, String propertyValue);
	}

	
	// InstUtilExceptionHandler / ServiceThreadView implementation

	public void exception(Throwable exception) {
		exception(exception, false);
	}

	public void exception(Throwable exception, boolean isFatal) {
		// Forwards to the client or controller that goInteractive or goSilent installed as
		// exceptionHandler.
		exceptionHandler.exception(exception, isFatal);
	}

	public void error(String error, String text) {
		logger.severe(error);
		logger.severe(text);
	}

	public String getClientString() {
		return clientVersion;
	}

	public Logger getLogger() {
		return logger;
	}

	public ProxyTester getProxyTester() {
		return null;
	}

	public ExecutorService getExecutor() {
		// Creates a new cached pool when none exists or the previous one was shut down, so a call
		// after go's shutdown still gets a working executor.
		if ((null == executor) || (executor.isShutdown())) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public MWTransportClientProperties getTransportClientProperties() {
		return tcp;
	}

	public String intlString(String key) {
		return resources.getString(key);
	}

	public void logFine(String text) {
		logger.fine(text);
	}

	public void logInfo(String text) {
		logger.info(text);
	}

	public void logSevere(String text) {
		logger.severe(text);
	}

	public void logWarning(String text) {
		logger.warning(text);	
	}

	public void serviceCallDone() {
	}

	public void serviceCallRunning() {
	}

	public void serviceCallStarted(ServiceThread thread, String taskName,
			String taskDescription) {
		// Only the start of a service call is logged, as task name and then description; the done
		// and running notifications do nothing.
		logger.info(taskName);
		logger.info(taskDescription);
	}

	public void uncaughtException(Thread thread, Throwable exception) {
        // Uncaught exceptions from service threads are always reported as fatal.
        exceptionHandler.exception(exception, true);
	}
	
}
