package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.PlatformInfo;

import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The <code>MWApplication</code> class defines configuration properties for the
 * MATLAB Runtime. The configuration includes startup options and print stream 
 * settings.
 * 
 * If you decide to customize your application startup, you must do so before
 * you construct the first <code>MWComponent</code>.
 */
public class MWApplication
{ 
    /** 
     * Initializes an application.
     * @deprecated MWApplication.initializeApplication has been renamed
     * <code>MWApplication.initialize</code>.
     * 
     * @see MWApplication#initialize
     */
    @Deprecated
    public static void initializeApplication(final MWMCROption... args) {
        // Delegates unchanged, so the deprecated name has the same ordering rule and throws the
        // same exceptions as initialize.
        initialize(args);
    }
    
    /** 
     * Initializes an application.
     * 
     * This method enables you to customize your application startup by
     * specifying startup options as arguments.
     * You must call <code>MWApplication.initialize</code> before you construct 
     * any <code>MWComponent</code> instance. If you specify 
     * <code>MWMCROption.NODISPLAY</code> then the runtime is marked as headless.
     * 
     * Example:
     * 
     * <pre>
     *   public class Main {
     *	    public static void main(String[] args) {
     *         MWApplication.initialize();
     *         MyComponent component;
     *         try {
     * 	           component = new MyComponent();
     *         } catch (Exception ex) {
     *             // Process the exception...
     *         }
     *     }
     *   }
     * </pre>
     *
     * @param args a list of option arguments passed to <code>mclInitializeApplication</code>
     * @throws RuntimeException error condition encountered during initialization
     * or the MATLAB Runtime is already initialized.
     * @see MWMCROption
     */
    public static void initialize(final MWMCROption... args) {
        // Each option can add more than one string (logFile adds two), so the arguments are
        // flattened in the order the options were given.
        final Vector<String> newArgs = new Vector<String>();
        for (MWMCROption arg : args) {
            // MWMCROption does not override equals, so only the NODISPLAY constant itself matches.
            // Headless is set before the already-initialized check, so it stays set even when this
            // method then throws.
            if (arg.equals(MWMCROption.NODISPLAY))
                MWMCR.setHeadless(true);
            for (String str : arg.toStringArray()) {
                newArgs.add(str);
            }
        }
        // Building the arguments runs every option's toStringArray, including the MW_LOGFILE
        // lookup, before the initialized check.
        String[] mcrArgs = newArgs.toArray(new String[newArgs.size()]);        
        
        // A second call, or a call after a component has started the runtime, fails. The message
        // reports the settings already in effect instead of the requested ones.
        if (isMCRInitialized()) {
            String error = "MWApplication.initializeApplication should be called before initializing a component.\n"
                + "MATLAB Runtime is already initialized with following options:\n";
            error += "JVM enabled : ";
            error += isMCRJVMEnabled();
            error += "\nLogfile name : \"";
            error += getMCRLogfileName();            
            error += "\"\n";
            // The nodisplay setting is reported only on platforms other than Windows.
            if (!PlatformInfo.isWindows()) {
                error += "nodisplay set : ";
                error += isMCRNoDisplaySet();
                error += "\n";
            }            
            throw new RuntimeException(error);
        }
        // A false result from the native call becomes an exception, so a normal return means the
        // runtime accepted the arguments.
        if (!MWMCR.getNativeMCR().mclInitializeApplication(mcrArgs))
            throw new RuntimeException("Application initialization failed.");
    }

    /**
     * Checks to see if the MATLAB Runtime has been initialized.
     *  
     * @return <code>true</code> if the runtime is initialized and
     *         <code>false</code> otherwise.
     */
    public static boolean isMCRInitialized()
    {   return MWMCR.getNativeMCR().mclIsMCRInitialized();
    }

    /**
     * Checks to see if the MATLAB Java Virtual Machine (JVM) is enabled.
     * 
     * @return <code>true</code> if the underlying MATLAB runtime
     * includes a MATLAB JVM and <code>false</code> otherwise.
     */
    public static boolean isMCRJVMEnabled()
    {   return MWMCR.getNativeMCR().mclIsJVMEnabled();
    }
    
    /**
     * Checks to see if the MATLAB Runtime command line option
     * <code>MWMCROption.NODISPLAY</code> is specified.
     * 
     * @return <code>true</code> if the option <code>-nodisplay</code> is true
     * and <code>false</code> otherwise.
     */
    public static boolean isMCRNoDisplaySet()
    {   return MWMCR.getNativeMCR().mclIsNoDisplaySet();
    }

    /**
     * Gets the name of the logfile associated with the MATLAB Runtime.
     * 
     * @return  the name of the logfile associated with the MATLAB Runtime.
     */
    public static String getMCRLogfileName()
    {   return MWMCR.getNativeMCR().mclGetLogFileName();
    }

    /**
     * Sets the default print stream -- that is, the default print stream for
     * standard output and error -- for the MATLAB Runtime.
     * 
     * For example, you set <code>out</code> to your <code>PrintStream</code>
     * object with the following:
     *  
     *  <pre>MWApplication.setDefaultPrintStream(out);</pre>
     * 
     * @param out print stream to use for standard output and error.
     * @see MWApplication#setDefaultPrintStreams
     */
    public static void setDefaultPrintStream(PrintStream out) {
        // Standard output and standard error both go to the same stream.
        setDefaultPrintStreams(out, out);
    }

    /**
     * The default suppliers read System.out each time they are called, so a later System.setOut is
     * picked up. The error supplier below works the same way with System.err.
     */
    private static Callable<PrintStream> defaultOutStream = new Callable<PrintStream>() {
        public PrintStream call() {
            return System.out;
        }
    };
    private static Callable<PrintStream> defaultErrStream = new Callable<PrintStream>() {
        public PrintStream call() {
            return System.err;
        }
    };

    /**
     * Sets the default print streams -- one for standard output and one for
     * standard error -- for the MATLAB Runtime.
     * 
     * Specify the <code>PrintStream</code> type for two arguments:
     * for example, 
     * 
     * <pre> MWApplication.setDefaultPrintStreams(out, err)</pre>
     * 
     * @param out print stream to use for standard output.
     * @param err print stream to use for standard error.
     * @see MWApplication#setDefaultPrintStream
     */
    public static void setDefaultPrintStreams(final PrintStream out, final PrintStream err) {
        // The two streams are captured now and returned unchanged on every call. Nothing here
        // rejects null.
        setDefaultPrintStreams(new Callable<PrintStream>() {
            public PrintStream call() throws Exception {
                return out;
            }
        }, new Callable<PrintStream>() {
            public PrintStream call() throws Exception {
                return err;
            }
        });
    }
    
    /**
     * Sets the default print streams -- one for standard output and one for
     * standard error -- for the MATLAB Runtime.
     * 
     * @param out callable print stream to use for standard output.
     * @param err callable print stream to use for standard error.
     */
    public synchronized static void setDefaultPrintStreams(Callable<PrintStream> out, Callable<PrintStream> err) {
        // The fields and the native handlers are updated under the class lock. The synchronized
        // getters therefore never see one stream of a new pair with one of the old pair.
        defaultOutStream = out;
        defaultErrStream = err;

        // The same supplier objects are passed to the runtime, so what the getters return is what
        // the runtime was given.
        MWMCR.getNativeMCR().mclSetDefaultPrintHandlers(out, err);
    }

    
    /**
     * Shuts down the MATLAB Runtime and frees resources used by the runtime.
     */
    public static void terminate()
    {   MWMCR.shutdown();
    }

    /**
     * Returns the supplier, not the stream. Callers must call() it, which may throw.
     */
    public synchronized static Callable<PrintStream> getDefaultOutputStream() {
        return defaultOutStream;
    }
    
    public synchronized static Callable<PrintStream> getDefaultErrorStream() {
        return defaultErrStream;
    }
}
