package com.mathworks.toolbox.distcomp.spf;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.parallel.spf.endpoint.BindEndpoint;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * The SPF framework acts as a singleton responsible for connectivity using SPF.
 * It can be used to create services and enable them. Once a framework has been created
 * with one configuration it should be destroyed before another can be created.
 */
public class SPFFramework
{
    private static SPFFramework sSPFFramework = null;
    private static int sFrameworkCount = 0;
    private static final Object FRAMEWORK_LOCK = new Object();

    static
    {
        System.loadLibrary("nativespf");
    }

    private final long fFrameworkPtr;
    private final boolean fUseTLS;
    private final boolean fTLSVerifyPeer;

    private SPFFramework(final long nativePtr, boolean useTLS, boolean tlsVerifyPeer)
    {
        fFrameworkPtr = nativePtr;
        fUseTLS = useTLS;
        fTLSVerifyPeer = tlsVerifyPeer;
    }

    /**
     * Get the framework currently running using the specified settings, or otherwise
     * create a new one and return it.
     * <p>
     * Calls on this method increment a reference counter in this instance of the SPF
     * framework - which means {@link #destroyFramework()} must be called the same
     * number of times before the framework is destroyed.
     *
     * @param bindPort port number the SPF endpoint should bind to
     * @param listenBacklog how large the connection backlog of the main listener socket should be
     * @param inactivityTimeoutMs time in milliseconds before an inactive connection is dropped
     * @param useTLS if TLS is enabled for the SPF framework
     * @param verifyPeer if TLS peers are verified
     * @param fileDirectory top level of shared directory
     * @param backlogThreshold beyond this point more files will only be added if they have a refcount of 1.
     * @param backlogHeadroom beyond this point no files will be added at all.
     * @param numWorkers specify the number of internal worker threads to create. If <0, defaults to the number of cores.
     *
     * @return an SPF framework instance
     *
     * @throws IOException if an error occurred creating the SPF framework or service
     *
     * @see #destroyFramework()
     */
    public static SPFFramework getOrCreateSPFFramework(final int bindPort,
                                                       final int listenBacklog,
                                                       final long inactivityTimeoutMs,
                                                       final boolean useTLS,
                                                       final boolean verifyPeer,
                                                       final File fileDirectory,
                                                       final long backlogThreshold,
                                                       final int backlogHeadroom,
                                                       final int numWorkers) throws IOException
    {
        synchronized (FRAMEWORK_LOCK)
        {
            if (sSPFFramework == null)
            {
                sSPFFramework = createFramework(bindPort, listenBacklog, inactivityTimeoutMs, useTLS, verifyPeer, fileDirectory, backlogThreshold, backlogHeadroom, numWorkers);
            }
            sFrameworkCount++;

            return sSPFFramework;
        }
    }

    /**
     * Get the framework currently running using the specification of {@link #getOrCreateSPFFramework}.
     * <p>
     * This method does not increment a reference counter for the framework. If no framework
     * is currently running null is returned.
     *
     * @return an SPF framework instance
     */
    public static SPFFramework getSPFFramework()
    {
        synchronized (FRAMEWORK_LOCK)
        {
            return sSPFFramework;
        }
    }

    /**
     * Destroy the static SPF framework and free up resources.
     * <p>
     * All services provided by the framework are also destroyed.
     * {@link #getOrCreateSPFFramework} must be called again if it is required
     * to reuse anything from this framework after it has been destroyed.
     * <p>
     * This method decrements an internal reference counter which tracks the
     * number of times the SPF framework was requested.
     *
     * @see #getOrCreateSPFFramework
     */
    public static void destroyFramework()
    {
        synchronized (FRAMEWORK_LOCK)
        {
            sFrameworkCount--;
            if (sFrameworkCount == 0)
            {
                sSPFFramework.destroy();
                sSPFFramework = null;
            }
        }
    }

    /**
     * Create the SPF framework for the specified endpoint configuration, timeout,
     * shared file directory and allowed backlog properties.
     *
     * @param bindPort port number the SPF endpoint should bind to
     * @param listenBacklog how large the connection backlog of the main listener socket should be
     * @param inactivityTimeoutMs time in milliseconds before an inactive connection is dropped
     * @param useTLS if TLS is enabled for the SPF framework
     * @param verifyPeer if TLS peers are verified
     * @param fileDirectory top level of shared directory
     * @param backlogThreshold beyond this point more files will only be added if they have a refcount of 1.
     * @param backlogHeadroom beyond this point no files will be added at all.
     * @param numWorkers specify the number of internal worker threads to create. If <0, defaults to the number of cores.
     *
     * @return an SPF framework instance
     *
     * @throws IOException if an error occurred creating the SPF framework or service
     *
     * @see #destroyFramework()
     * @see #getOrCreateSPFFramework
     */
    public static SPFFramework createFramework(final int bindPort,
                                               final int listenBacklog,
                                               final long inactivityTimeoutMs,
                                               final boolean useTLS,
                                               final boolean verifyPeer,
                                               final File fileDirectory,
                                               final long backlogThreshold,
                                               final int backlogHeadroom,
                                               final int numWorkers) throws IOException
    {
        BindEndpoint bindEndpoint;
        // If TLS is requested then TLS is used and validated using a shared secret key pair
        if(useTLS)
        {
            if (verifyPeer)
            {
                Logger.LOGGER.log(Level.CONFIG, "Using shared secret key pair for SPF framework mutual TLS");
                bindEndpoint = SharedSecret.getInstance().createMutualTLSServerEndpoint(bindPort, listenBacklog);
            } else
            {
                Logger.LOGGER.log(Level.CONFIG, "Using shared secret key pair for SPF framework TLS");
                bindEndpoint = SharedSecret.getInstance().createTLSServerEndpoint(bindPort, listenBacklog);
            }
        }
        // If TLS is not set up then a plain TCP connection is used.
        else
        {
            Logger.LOGGER.log(Level.CONFIG, "Using plain TCP for SPF framework");
            bindEndpoint = BindEndpoint.createBindEndpoint(bindPort, listenBacklog);
        }

        long nativeFrameworkPtr = nativeCreateFramework(
                bindEndpoint,
                inactivityTimeoutMs,
                fileDirectory.getPath(),
                backlogThreshold,
                backlogHeadroom,
                numWorkers);
        return new SPFFramework(nativeFrameworkPtr, bindEndpoint.isUsesTLS(), bindEndpoint.isTLSVerifyPeer());
    }


    /**
     * Sets the severity at which to log.
     * @param level selects the logging level:
     * 0 = OFF
     * 1 = ERROR and above
     * 2 = WARNING and above
     * 3 = INFO and above
     * 4 = DEBUG and above
     * 5 = DEBUG_VERBOSE and above
     */
    public void setLogLevel(int level)
    {
        nativeSetLogLevel(level);
    }

    /**
     * Sets the logs to be filtered according to a regular expression.
     * @param logSpec a regular expression to parse.  Any logging sources matching this will be logged.
     */
    public void setLogSpec(String logSpec)
    {
        nativeSetLogSpec(logSpec);
    }

    /**
     * Method to return the listening port used by the SPF framework.
     * <p>
     * If the port specified at construction was 0 an arbitrary ephemeral port
     * will have been assigned to the framework. Therefore the actual port in
     * use could be different.
     *
     * @return bind port used by the framework
     */
    public int getBindPort()
    {
        return nativeGetFrameworkPort(fFrameworkPtr);
    }

    /**
     * Return if the SPF framework supports encrypted TLS connections directly.
     */
    public boolean usesTLS()
    {
        return fUseTLS;
    }

    /**
     * Return if the SPF framework will try to verify the peer on TLS connections.
     */
    public boolean verifiesTLSPeer()
    {
        return fTLSVerifyPeer;
    }

    /**
     * Get the SPF framework pointer
     */
    long getFrameworkPtr()
    {
        return fFrameworkPtr;
    }

    /**
     * Destroy the native SPF framework. Should be called before restarting
     * with a new framework.
     */
    public void destroy()
    {
        nativeDestroyFramework(fFrameworkPtr);
    }

    private static native long nativeCreateFramework(BindEndpoint endpoint,
                                                     long inactivityTimeoutMilliSeconds,
                                                     String fileDirectory,
                                                     long backlogThreshold,
                                                     int backlogHeadroom,
                                                     int numWorkers);

    private static native void nativeSetLogLevel(int maxlevel);
    private static native void nativeSetLogSpec(String spec);
    private static native int nativeGetFrameworkPort(long frameworkPtr);

    private static native void nativeDestroyFramework(long frameworkPtr);
}
