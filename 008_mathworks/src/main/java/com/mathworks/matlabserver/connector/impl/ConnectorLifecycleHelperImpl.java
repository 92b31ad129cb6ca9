/*
 * Finds static lifecycle hooks on the classpath and runs them when the connector reports a phase.
 * On the first call* method, initIfNecessary reads every META-INF/MANIFEST.MF the class loader can
 * see and collects class names from the Connector-Annotated-Classes attribute. It loads those
 * classes and files each public method carrying @ConnectorLifecycle into one list per phase,
 * skipping names listed in an environment variable. Each call* method then invokes its phase's
 * list reflectively with no target object, so hooks must be static. The example methods here are
 * hooks themselves: they count their calls in static counters and log through the weakly held
 * instance.
 */
package com.mathworks.matlabserver.connector.impl;

import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycleHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ConnectorLifecycleHelperImpl extends ConnectorLifecycleHelper
{

    /**
     * Class names gathered from all scanned manifests; a class listed in two manifests appears
     * twice, and its hooks are then registered and called twice.
     */
    private List<String> classesWithAnnotations = new ArrayList<String>();

    /**
     * One list per phase, filled once by initIfNecessary and then only read; the order is shuffled
     * at the end of init.
     */
    private List<Method> connectorStartedMethods = new ArrayList<Method>();
    private List<Method> workerStartingMethods = new ArrayList<Method>();
    private List<Method> workerStoppingMethods = new ArrayList<Method>();
    private List<Method> userLoggedInMethods = new ArrayList<Method>();
    private List<Method> clientModulesStartedMethods = new ArrayList<Method>();

    /**
     * Static, so the counts are shared by every instance of this class; the getters below read
     * them.
     */
    private static AtomicInteger connectorStartedCallCount = new AtomicInteger(0);
    private static AtomicInteger workerStartingCallCount = new AtomicInteger(0);
    private static AtomicInteger workerStoppingCallCount = new AtomicInteger(0);
    private static AtomicInteger userLoggedInCallCount = new AtomicInteger(0);
    private static AtomicInteger clientModulesStartedCallCount = new AtomicInteger(0);

    /**
     * Set before scanning begins, so a scan that ends with an IOException is not retried by later
     * calls.
     */
    private boolean initialized = false;
    /**
     * Default comes from CONNECTOR_LIFECYCLE_LOGGING_ENABLED, which must equal exactly "true";
     * setLoggingEnabled overrides it per instance.
     */
    private boolean loggingEnabled = getDefaultLoggingEnabled();

    /**
     * Set by initIfNecessary; before that, or once the instance has been collected, staticLog
     * drops its messages.
     */
    private static WeakReference<ConnectorLifecycleHelperImpl> impl = new WeakReference<ConnectorLifecycleHelperImpl>(null);

    /**
     * Sample hook, static and public so that getMethods finds it and invoke(null) can run it,
     * provided this class is listed in a scanned manifest.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static void exampleConnectorStartedMethod()
    {
        connectorStartedCallCount.incrementAndGet();
        staticLog("exampleConnectorStartedMethod called");
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void exampleWorkerStartingMethod()
    {
        workerStartingCallCount.incrementAndGet();
        staticLog("exampleWorkerStartingMethod called");
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STOPPING)
    public static void exampleWorkerStoppingMethod()
    {
        workerStoppingCallCount.incrementAndGet();
        staticLog("exampleWorkerStoppingMethod called");
    }

    /**
     * USER_LOGGED_IN hooks take one String, matching the invoke(null, clientType) call in
     * callUserLoggedIn.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.USER_LOGGED_IN)
    public static void exampleUserLoggedInMethod(String clientType)
    {
        userLoggedInCallCount.incrementAndGet();
        staticLog("exampleUserLoggedInMethod called: " + clientType);
    }

    /**
     * CLIENT_MODULES_STARTED hooks take the module list passed in by callClientModulesStarted.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CLIENT_MODULES_STARTED)
    public static void exampleClientModulesStartedMethod(List<String> modules)
    {
        clientModulesStartedCallCount.incrementAndGet();
        staticLog("exampleClientModulesStartedMethod called");
    }

    public void setLoggingEnabled(boolean enabled)
    {
        this.loggingEnabled = enabled;
    }

    public int getConnectorStartedCallCount()
    {
        return connectorStartedCallCount.get();
    }

    public int getWorkerStartingCallCount()
    {
        return workerStartingCallCount.get();
    }

    public int getWorkerStoppingCallCount()
    {
        return workerStoppingCallCount.get();
    }

    public int getUserLoggedInCallCount()
    {
        return userLoggedInCallCount.get();
    }

    public int getClientModulesStartedCallCount()
    {
        return clientModulesStartedCallCount.get();
    }

    /**
     * Runs each CONNECTOR_STARTED hook in its shuffled order; a Throwable from one hook, including
     * an InvocationTargetException wrapping the hook's own exception, is printed and the next hook
     * still runs.
     */
    @Override
    public void callConnectorStarted()
    {
        log("callConnectorStarted begin");
        initIfNecessary();
        for(Method method : connectorStartedMethods)
        {
            try
            {
                log("Executing connector started method: " + method.toGenericString());
                // A null target works only for static methods; an annotated instance method throws
                // here and lands in the catch.
                method.invoke(null);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        log("callConnectorStarted end");
    }

    public void callWorkerStarting()
    {
        log("callWorkerStarting begin");
        initIfNecessary();
        for(Method method : workerStartingMethods)
        {
            try
            {
                log("Executing worker starting method: " + method.toGenericString());
                method.invoke(null);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        log("callWorkerStarting end");
    }

    public void callWorkerStopping()
    {
        log("callWorkerStopping begin");
        initIfNecessary();
        for(Method method : workerStoppingMethods)
        {
            try
            {
                log("Executing worker starting method: " + method.toGenericString());
                method.invoke(null);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        log("callWorkerStopping end");
    }

    public void callUserLoggedIn(String clientType)
    {
        log("callUserLoggedIn begin");
        initIfNecessary();
        for(Method method : userLoggedInMethods)
        {
            try
            {
                log("Executing user logged in method: " + method.toGenericString());
                // A hook whose parameters do not accept a single String fails with
                // IllegalArgumentException, which is caught below.
                method.invoke(null, clientType);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        log("callUserLoggedIn end");
    }

    public void callClientModulesStarted(List<String> clientModules)
    {
        log("callClientModulesStarted begin");
        initIfNecessary();
        for(Method method : clientModulesStartedMethods)
        {
            try
            {
                log("Executing client module started method: " + method.toGenericString());
                // The same list object is passed to every hook, so if it is mutable, changes made
                // by one hook are seen by the hooks called after it.
                method.invoke(null, clientModules);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        log("callClientModulesStarted end");
    }

    /**
     * Synchronized so that concurrent first calls scan only once; later calls return at the flag
     * check. The call* methods read the lists outside this lock, after this method returns.
     */
    private synchronized void initIfNecessary()
    {
        if(initialized)
        {
            return;
        }

        // Comma-separated entries of the form className.methodName, each matched exactly with no
        // trimming: "a.B.m,a.B.n" suppresses both, but "a.B.m, a.B.n" suppresses only the first.
        // Matching is by name, so every overload of a suppressed method is skipped.
        String suppressedLifecycleEventsList = System.getenv("CONNECTOR_SUPPRESSED_LIFECYCLE_FUNCTIONS");
        HashSet<String> suppressedLifecycleEvents = new HashSet<String>();
        if(suppressedLifecycleEventsList != null && !suppressedLifecycleEventsList.isEmpty())
        {
            for(String event : suppressedLifecycleEventsList.split(","))
            {
                suppressedLifecycleEvents.add(event);
            }
        }

        log("Suppressing lifecycle events: " + suppressedLifecycleEvents.toString());

        // Held weakly so this static reference does not keep the instance alive
        impl = new WeakReference<ConnectorLifecycleHelperImpl>(this);

        log("Starting init of connector lifecycle");

        initialized = true;
        try
        {
            ClassLoader loader = this.getClass().getClassLoader();
            Enumeration<URL> urlsEnumeration = loader.getResources("META-INF/MANIFEST.MF");

            while(urlsEnumeration.hasMoreElements())
            {
                URL url = urlsEnumeration.nextElement();
                String urlStr = url.toString();

                // Manifests whose URL contains any of these substrings are not read, so the
                // classes they list are never scanned.
                if(!urlStr.contains("jarext")
                        && !urlStr.contains("jartest")
                        && !urlStr.contains("jar/test")
                        && !urlStr.contains("_res.jar"))
                {
                    log("Parsing Manifest: " + urlStr);
                    InputStream stream = url.openStream();
                    if(stream != null){
                        Manifest manifest;
                        // The finally block closes the stream even when parsing fails; a parse
                        // IOException then ends the whole scan through the outer catch, which
                        // keeps the hooks found so far and skips the shuffle.
                        try
                        {
                            manifest = new Manifest(stream);
                        }
                        finally
                        {
                            stream.close();
                        }
                        Attributes attr = manifest.getMainAttributes();
                        for(Map.Entry attrEntry : attr.entrySet())
                        {
                            String key = attrEntry.getKey().toString();
                            if(key.equals("Connector-Annotated-Classes"))
                            {
                                String classesString = (String)attrEntry.getValue();
                                log("Found annotated classes: " + classesString);
                                // The value is split on commas with no trimming, so a space next
                                // to a name becomes part of the class name, and that class is then
                                // logged as not found.
                                Collections.addAll(classesWithAnnotations, classesString.split(","));
                            }
                        }
                    }
                }
            }

            for(String className : classesWithAnnotations)
            {
                try
                {
                    Class clazz = this.getClass().getClassLoader().loadClass(className);
                    // getMethods returns only public methods, inherited ones included, so an
                    // annotated method that is not public is never registered.
                    for(Method method : clazz.getMethods())
                    {
                        ConnectorLifecycle lifecycle = method.getAnnotation(ConnectorLifecycle.class);
                        if(lifecycle != null)
                        {
                            String name = className + "." + method.getName();
                            if(suppressedLifecycleEvents.contains(name))
                            {
                                log("Found annotated method but will not call it: " + name);
                                continue;
                            }
                            
                            log("Found annotated method: " + name);
                            switch(lifecycle.value())
                            {
                                case CONNECTOR_STARTED:
                                    connectorStartedMethods.add(method);
                                    break;
                                case WORKER_STARTING:
                                    workerStartingMethods.add(method);
                                    break;
                                case WORKER_STOPPING:
                                    workerStoppingMethods.add(method);
                                    break;
                                case USER_LOGGED_IN:
                                    userLoggedInMethods.add(method);
                                    break;
                                case CLIENT_MODULES_STARTED:
                                    clientModulesStartedMethods.add(method);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                catch(ClassNotFoundException e)
                {
                    log("Class not found: " + className);
                }
            }

            // Invocation order within each phase is randomized once per init, so hooks in the same
            // phase run in no fixed order relative to each other.
            Collections.shuffle(connectorStartedMethods);
            Collections.shuffle(workerStartingMethods);
            Collections.shuffle(workerStoppingMethods);
            Collections.shuffle(userLoggedInMethods);
            Collections.shuffle(clientModulesStartedMethods);

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        log("Done with init of connector lifecycle");

    }

    /**
     * Used by the static sample hooks, which have no instance; it routes through the weakly held
     * instance so that instance's loggingEnabled setting applies.
     */
    private static void staticLog(String message)
    {
        ConnectorLifecycleHelperImpl ref = impl.get();
        if(ref != null)
        {
            ref.log(message);
        }
    }

    private void log(String message)
    {
        if(loggingEnabled)
        {
            System.out.println("ConnectorLifecycle " + System.currentTimeMillis() + ": " + message);
        }
    }

    private boolean getDefaultLoggingEnabled()
    {
        String enabled = System.getenv("CONNECTOR_LIFECYCLE_LOGGING_ENABLED");
        return enabled != null && enabled.equals("true");
    }
}
