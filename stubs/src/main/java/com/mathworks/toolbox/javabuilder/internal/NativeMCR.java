/*
 * Stand-in for the engine's deployed native runtime (the library libmwmclmcrrt that MWMCR starts
 * and calls into): it keeps the application settings, starts and stops component instances, and
 * runs a component's functions. It holds no compiled engine code: the host defines the functions
 * a component offers with define(name, function); calling any other function fails as an
 * undefined function would. The tall-array iterator calls of a deployed Spark worker are answered
 * from the start (TallIteratorWrapper).
 */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class NativeMCR {
    /** A compiled function as the host defines it. */
    public interface Function {
        Object[] call(int nargout, Object[] args) throws Exception;
    }

    private static final NativeMCR INSTANCE = new NativeMCR();

    private final Map<String, Function> fFunctions = new HashMap<String, Function>(Map.of(TallIteratorWrapper.CALL, new TallIteratorWrapper()));
    private final Map<Long, String> fComponents = new HashMap<Long, String>();
    private long fNextHandle = 1;
    private boolean fInitialized;
    private boolean fJVMEnabled;
    private boolean fNoDisplay;
    private String fLogFile = "";

    static NativeMCR getInstance() {
        return INSTANCE;
    }

    /** Host: defines (or with null removes) the function that calls of this name run. */
    public static synchronized void define(String name, Function function) {
        if (function == null)
            INSTANCE.fFunctions.remove(name);
        else
            INSTANCE.fFunctions.put(name, function);
    }

    public synchronized boolean mclInitializeApplication(String[] args) {
        if (fInitialized)
            return false;
        fJVMEnabled = true;
        fNoDisplay = false;
        fLogFile = "";
        for (int i = 0; i < args.length; i++) {
            if ("-nojvm".equals(args[i]))
                fJVMEnabled = false;
            else if ("-nodisplay".equals(args[i]))
                fNoDisplay = true;
            else if ("-logfile".equals(args[i]) && i + 1 < args.length)
                fLogFile = args[++i];
            else if ("-extrajarfiles".equals(args[i]) && i + 1 < args.length)
                i++;
            else if (!"-outproc".equals(args[i]))
                return false;
        }
        fInitialized = true;
        return true;
    }

    /** The text of a native array: for a function handle, its expression. */
    public String mxArrayToString(com.mathworks.toolbox.javabuilder.NativeArray array) {
        return String.valueOf(array.value());
    }

    public String mxArrayToString(NativePtr pointer) {
        return mxArrayToString(pointer.array());
    }

    public synchronized boolean mclIsMCRInitialized() {
        return fInitialized;
    }

    public synchronized boolean mclIsJVMEnabled() {
        return fJVMEnabled;
    }

    public synchronized boolean mclIsNoDisplaySet() {
        return fNoDisplay;
    }

    public synchronized String mclGetLogFileName() {
        return fLogFile;
    }

    public synchronized void mclSetDefaultPrintHandlers(Callable<PrintStream> out, Callable<PrintStream> err) {
    }

    public synchronized long mclInitializeComponentInstance(String name, String id, int[] version, String ctfRoot) {
        long handle = fNextHandle++;
        fComponents.put(handle, name);
        return handle;
    }

    public Object[] mclFeval(long handle, String function, int nargout, Object[] args) {
        Function f;
        synchronized (this) {
            if (!fComponents.containsKey(handle))
                throw new IllegalStateException("No component instance " + handle + ".");
            f = fFunctions.get(function);
        }
        if (f == null)
            throw new IllegalStateException("Undefined function '" + function + "'.");
        try {
            return f.call(nargout, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void mclRunMain(long handle, String function, String[] args) {
        mclFeval(handle, function, 0, args);
    }

    public synchronized void mclTerminateComponentInstance(long handle) {
        fComponents.remove(handle);
    }

    /** Stops the runtime; the settings are cleared and it can be started again. */
    public synchronized void mclTerminateApplication() {
        fComponents.clear();
        fInitialized = false;
    }
}
