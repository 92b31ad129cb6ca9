package com.mathworks.matlabserver.connector.api;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Communicates with the Connector to start services or a web 2 java gateway.
 */
public abstract class Connector {
    /**
     * Loaded by name through the class loader built in init(). Change it with setImplClassName
     * before the first getInstance call, since later changes are never read.
     */
    private static String className = "com.mathworks.matlabserver.connector.impl.ConnectorImpl";
    
    private static ClassLoader classLoader = null;

    private static Connector impl = null;

    /**
     * Paths relative to the root found by getUrls. An entry may be a folder, whose jars are all
     * used, or a single jar. List order becomes class loader search order.
     */
    static List<String> jarFolders = new ArrayList<String>();
    static {
        jarFolders.add("jar" + File.separator + "connector_impl");
        final String connectorImplPath = "jarext" + File.separator + "connector_impl" + File.separator;
        jarFolders.add(connectorImplPath + "cosg_impl_java" + File.separator + "cosg_impl.jar");
        jarFolders.add(connectorImplPath + "mgg_server" + File.separator + "mgg_server.jar");
        jarFolders.add(connectorImplPath + "peer_model_impl_java" + File.separator + "peer_model_impl.jar");
        jarFolders.add(connectorImplPath + "peer_synchronizer" + File.separator + "peer_synchronizer.jar");
    }
    
    /**
     * Returns the http port that the connector is listening on or 0 if the connector is not running.
     * @return the http port that the connector is listening on or 0 if the connector is not running.
     */

    public static int getPort() {
        // Every static accessor goes through getInstance, so the first call of any of them loads
        // and initializes the implementation.
        Connector c = getInstance();
        if (c.doIsRunning()) {
            return c.doGetPort();
        } else {
            return 0;
        }
    }

    public abstract int doGetPort();

    /**
     * Returns the https port that the connector is listening on or 0 if the connector is not running.
     * @return the https port that the connector is listening on or 0 if the connector is not running.
     */
    public static int getSecurePort() {
        Connector c = getInstance();
        if (c.doIsRunning()) {
            return c.doGetSecurePort();
        } else {
            return 0;
        }
    }

    protected abstract int doGetSecurePort();

    /**
     * Indicates whether the connector is running.
     * @return true if the connector is running
     */
    public static boolean isRunning() {
        return getInstance().doIsRunning();
    }

    protected abstract boolean doIsRunning();

    /**
     * Gets the location of the certificate.
     * @return location of the certificate
     */
    public static String getCertificateLocation() {
        return getInstance().doGetCertificateLocation();
    }

    protected abstract String doGetCertificateLocation();

    /**
     * Returns the URL where the web2java gateway services are located.
     * @param webPath The path where the desired client resides that is being accessed
     * @return the URL where the web2java gateway services are located.
     */
    public static String getUrl(String webPath) {
        return getInstance().doGetUrl(webPath);
    }
    
    protected abstract String doGetUrl(String webPath);
    
    /**
     * Returns the HTTP URL where the web2java gateway services are located.
     * @param webPath The path where the desired client resides that is being accessed
     * @return the HTTP URL where the web2java gateway services are located.
     */
    public static String getHttpUrl(String webPath) {
        return getInstance().doGetHttpUrl(webPath);
    }
    
    protected abstract String doGetHttpUrl(String webPath);
    
    /**
     * Returns the HTTPS URL where the web2java gateway services are located.
     * @param webPath The path where the desired client resides that is being accessed
     * @return the HTTPS URL where the web2java gateway services are located.
     */
    public static String getHttpsUrl(String webPath) {
        return getInstance().doGetHttpsUrl(webPath);
    }
    
    protected abstract String doGetHttpsUrl(String webPath);
    
    /**
     * Returns the URL where the web2java gateway services are located.
     * @param webPath The path where the desired client resides that is being accessed
     * @param forceHttp use a URL with HTTP protocol
     * @return the URL where the web2java gateway services are located.
     */
    protected static String getUrl(String webPath, Boolean forceHttp) {
        // forceHttp is unboxed here, so a null value throws NullPointerException.
        return getInstance().doGetUrl(webPath, forceHttp);
    }
    
    protected abstract String doGetUrl(String webPath, boolean forceHttp);
    
    /**
     * Gets the version of MATLAB Connector included with this MATLAB release.
     * @return Version number
     */
    public static String getVersion() {
        return "bat";
    }
    
    /**
     * Starts the Connector if needed.
     * @throws Exception if an error occurs loading the connector.
     */
    public static void autostart() throws Exception {
        getInstance().doAutostart();
    }
    
    protected void doAutostart() throws Exception {}
    
    /**
     * Ensures the service is running.
     * @throws Exception if the Connector fails to start.
     */
    public static void ensureServiceOn() throws Exception {
        getInstance().doEnsureServiceOn();
    }
    
    protected abstract void doEnsureServiceOn() throws Exception;
    
    /**
     * Stops the http server.
     */
    public static void stop() {
        // Uses the do-nothing default unless the implementation overrides doStop.
        getInstance().doStop();
    }
    
    /**
     * Shuts down the Connector Service.
     * @return true if the shutdown was requested and appears to be successful.
     * @throws Exception when issues occur shutting down the connector.
     */
    public static boolean shutdown() throws Exception {
        return getInstance().doShutdown();
    }
    
    protected abstract boolean doShutdown() throws Exception;

    /**
     * Adds a Connector Web Add On Path
     * @param webPath add on path.
     * @param filePath file system path
     */
    public static void addWebAddOnsPath(String webPath, String filePath) throws Exception {
        getInstance().doAddWebAddOnsPath(webPath, filePath);
    }
    
    protected abstract void doAddWebAddOnsPath(String webPath, String filePath) throws Exception;

    /**
     * Adds a path to the Connector web server for static content serving.
     * @param route web route
     * @param path file system path
     * @return unique identifier
     */
    public static String addStaticContentOnPath(String route, String path) throws Exception {
        return addStaticContentOnPath(route, path, false);
    }

    /**
     * Add a static content path to the connector service
     * @param route web route
     * @param path file system path
     * @param localizeContent whether to perform localization
     * @return unique identifier
     */
    public static String addStaticContentOnPath(String route, String path, boolean localizeContent) throws Exception {
        return addStaticContentOnPath(route, path, localizeContent, true);
    }

    /**
     * Add a static content path to the connector service
     * @param route web route
     * @param path file system path
     * @param localizeContent whether to perform localization
     * @param enableUniqueIdentifier whether to enable a unique identifier for the provided route
     * @return unique identifier
     */
    public static String addStaticContentOnPath(String route, String path, boolean localizeContent, boolean enableUniqueIdentifier) throws Exception {
        return addStaticContentOnPath(route, path, localizeContent, enableUniqueIdentifier, false);
    }

    /**
     * Add a static content path to the connector service
     * @param route web route
     * @param path file system path
     * @param localizeContent whether to perform localization
     * @param enableUniqueIdentifier whether to enable a unique identifier for the provided route
     * @param skipCompatibilityList whether to skip the compatibility list
     * @return unique identifier
     */
    public static String addStaticContentOnPath(String route, String path, boolean localizeContent, boolean enableUniqueIdentifier, boolean skipCompatibilityList) throws Exception {
        return getInstance().doAddStaticContentOnPath(route, path, localizeContent, enableUniqueIdentifier, skipCompatibilityList);
    }

    protected abstract String doAddStaticContentOnPath(String route, String path, boolean localizeContent, boolean enableUniqueIdentifier, boolean skipCompatibilityList) throws Exception;

    /**
     * Get static content registered on the specified path.
     * @param path static content path
     * @return Detailed information about the requested static content
     */
    public static String getStaticContentOnPath(String path) throws Exception {
        return getInstance().doGetStaticContentOnPath(path);
    }
    /**
     * Default throws, so lookups work only with an implementation that overrides this.
     */
    protected String doGetStaticContentOnPath(String path) throws Exception {
        throw new RuntimeException();
    }

    /**
     * Remove static content registered on the specified route.
     * @param route static content route
     */
    public static void removeStaticContentOnPath(String route) throws Exception {
        getInstance().doRemoveStaticContentOnPath(route);
    }
    protected void doRemoveStaticContentOnPath(String route) throws Exception {
        throw new RuntimeException();
    }
    
    /**
     * Sets the start time for the application.
     * @param time Date/time that the application started.
     */
    public static void setStartingSince(Date time) {
        getInstance().doSetStartingSince(time);
    }
    
    protected void doSetStartingSince(Date time) { }
    
    protected void doSetCachedState(boolean isRunning, int httpPort, int httpsPort) { }

    /**
     * Gets a helper that can be used to notify the Connector about life cycle events.
     * @return connector lifecycle helper
     */
    public static ConnectorLifecycleHelper getLifecycleHelper() {
        return getInstance().doGetLifecycleHelper();
    }

    protected abstract ConnectorLifecycleHelper doGetLifecycleHelper();
    
    /**
     * Adds a folder or jar to the list used to build the class loader for the Connector implementation.
     * It must be added before the Connector is initialized.
     *  
     * @param folder folder containing jars, or a jar file
     */
    public static synchronized void addJarFolder(String folder) {
        // Read only when the class loader is built, so folders added after the first successful
        // init are ignored.
        jarFolders.add(folder);
    }

    /**
     * Set the name of the class that implements the Connector.
     * @param className name of connector Java class
     */
    public static synchronized void setImplClassName(String className) {
        Connector.className = className;
    }

    /**
     * Get the name of the class that implements the Connector.
     * @return name of connector Java class
     */
    public static synchronized String getImplClassName() {
        return Connector.className;
    }
    
    /**
     * Gets the classloader containing the Mathworks connector jars.
     * @return The ClassLoader.
     */
    public static synchronized ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Initializes the Connector with the given implementation.
     * 
     * @param newImpl New Connector implementation.
     */
    public static synchronized void init(Connector newImpl) {
        // Replaces any existing implementation without stopping it, then initializes the new one.
        impl = newImpl;
        impl.doInit(); 
    }

    /**
     * Initializes the Connector if not already initialized.
     * @return The ClassLoader.
     */
    public static synchronized ClassLoader init() {
        synchronized (Connector.class) {
            // Once an implementation is set, later calls return at once and doInit is not called
            // again.
            if (impl != null) {
                return classLoader;
            }
        }

        try {
            if (impl == null) {
                // The parent is the loader of this API, so the implementation sees the same
                // Connector class and the cast below succeeds.
                if (classLoader instanceof URLClassLoader) {
                    ((URLClassLoader) classLoader).close();
                }
                classLoader = new URLClassLoader(getUrls(), Connector.class.getClassLoader());

                try {
                    // ClassCastException covers a class that does not extend Connector.
                    Class<?> connectorClazz = classLoader.loadClass(className);
                    impl = (Connector) connectorClazz.newInstance();
                } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Unable to load the Connector implementation.", e);
                }
            }
            
            impl.doInit();
        } catch (Exception e) {
            // Failures are only printed. If loading failed, impl stays null, getInstance returns
            // null, and the next call retries with a new class loader. If doInit threw, impl stays
            // set and doInit is not retried.
            System.out.println("Unable to initialize connector: " + e.getMessage());
        }

        return classLoader;
    }

    /**
     * Holds the class lock across init, so concurrent first calls through here load the
     * implementation only once.
     */
    public static synchronized Connector getInstance() {
        init();
        return impl;
    }

    /**
     * Gets the URLs of the jars in the configured jar folders, resolved against the
     * root derived from the connector_interface entry of the class path.
     * @return  URLs of the connector implementation jars
     */
    public synchronized static URL[] getUrls() {
        File rootFile = null;
        String classpath = System.getProperty("java.class.path");
        // The root comes from the class path entry containing connector_interface. Example:
        // /a/b/c/d/connector_interface.jar gives the prefix /a/b/c/d/, and three parents give /a.
        int connectorPathEnd = classpath.indexOf("connector_interface");
        // No match, or a match at index 0, leaves rootFile null, so jarFolders resolve against the
        // working directory.
        if (connectorPathEnd > 0) {
            // Start just after the separator before the match, or at 0 when the match is in the
            // first entry.
            int connectorPathStart = classpath.lastIndexOf(File.pathSeparatorChar, connectorPathEnd);
            if (connectorPathStart < 0) {
                connectorPathStart = 0;
            } else {
                connectorPathStart++;
            }

            String connectorPath = classpath.substring(connectorPathStart, connectorPathEnd);
            try {
                File connectorFile = new File(connectorPath);
                // With fewer than three parent levels getParentFile returns null; the exception is
                // swallowed and rootFile stays null.
                rootFile = connectorFile.getParentFile().getParentFile().getParentFile();
            } catch (Exception ignore) { }
        }

        List<URL> urls = new ArrayList<URL>();
        for (String folder : jarFolders) {
            try {
                File fullFile = new File(rootFile, folder);
                if (fullFile.isDirectory()) {
                    // listFiles returns null on an I/O error; the folder is then skipped.
                    File[] jars = fullFile.listFiles();
                    if (jars != null) {
                        // Sort jars by name, with connector-dev jars last.
                        Arrays.sort(jars, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                // URLClassLoader searches URLs in list order, so connector-dev
                                // jars are consulted after the others.
                                boolean dev1 = o1.getName().contains("connector-dev");
                                if (dev1 != o2.getName().contains("connector-dev")) return dev1 ? 1 : -1;
                                return o1.getName().compareTo(o2.getName());
                            }
                        });
                        for (File jarFile : jars) {
                            // Only .jar files are used; other files in the folder are skipped.
                            if (jarFile.getName().endsWith(".jar")) {
                                urls.add(jarFile.toURI().toURL());
                            }
                        }
                    }
                } else if (fullFile.getName().endsWith(".jar")) {
                    // A non-directory entry counts only if its name ends in .jar.
                    urls.add(fullFile.toURI().toURL());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return urls.toArray(new URL[urls.size()]);
    }
    
    /**
     * Initializes the service. Creates server object and configuration, but doesn't start anything.
     */
    protected void doInit() {
        // Default implementation does nothing.
    }
    
    /**
     * Start all the services. doInit() must have been called already.
     */
    protected void doStart() {
        // Default implementation does nothing.
    }
    
    /**
     * Stop the http server.
     */
    protected void doStop() {
        // Default implementation does nothing.
    }
    
    /**
     * Return the status of the initialization.
     */
    protected boolean doIsInitialized() {
        // Default throws; callers need an implementation that overrides it.
        throw new RuntimeException("Not implemented");
    }
    
    /**
     * Return the status of the start-up.
     */
    protected boolean doIsStarted() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Logs a message on the given channel.
     * @param channel Log channel.
     * @param message Message to be written.
     */
    public static void log(String channel, String message) {
        // Logging also goes through getInstance, so a log call can trigger loading the
        // implementation.
        getInstance().doLog(channel, message);
    }
    
    protected void doLog(String channel, String message) {
        // Default implementation does nothing.
    }
}
