package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One started instance of a deployed component in the runtime: the component's archive is
 * extracted, handed to the native runtime, and its functions are called through it until it is
 * disposed.
 */
public class MWMCR implements Disposable {
    /** Every live instance, so shutdown can release them; only touched under the class lock. */
    private static final Set<MWMCR> sInstances = new HashSet<MWMCR>();

    private static boolean sHeadless = false;

    private final String fComponentName;
    /** The native instance; 0 once disposed. */
    private long fHandle;

    private MWMCR(String componentName, long handle) {
        fComponentName = componentName;
        fHandle = handle;
    }

    /**
     * Starts the component: reads its archive <code>componentName.ctf</code> from the options'
     * CTF source, extracts it to <code>&lt;extract location&gt;/componentId</code> and starts it
     * in the runtime (which is started first with default settings if
     * MWApplication.initialize was not called).
     */
    public static MWMCR newInstance(MWComponentOptions options, Class<?> componentClass, String componentName,
                                    String componentId, int[] mcrVersion) throws MWException {
        MWCtfSource source = options.getCtfSource();
        if (source == null)
            throw new MWException("No CTF source is set for component " + componentName + ".");
        MWCtfExtractLocation location = options.getExtractLocation();
        if (location == null)
            location = MWCtfExtractLocation.EXTRACT_TO_CACHE;
        File ctfRoot = new File(location.getDirectory(), componentId);
        extract(source, componentName, ctfRoot);

        NativeMCR nativeMCR = getNativeMCR();
        synchronized (MWMCR.class) {
            if (!nativeMCR.mclIsMCRInitialized()
                    && !nativeMCR.mclInitializeApplication(sHeadless ? new String[]{"-nodisplay"} : new String[0]))
                throw new MWException("The runtime failed to start for component " + componentName + ".");
            long handle;
            try {
                handle = nativeMCR.mclInitializeComponentInstance(componentName, componentId, mcrVersion, ctfRoot.getPath());
            } catch (RuntimeException e) {
                throw new MWException("Failed to start component " + componentName + ": " + e.getMessage(), e);
            }
            MWMCR mcr = new MWMCR(componentName, handle);
            sInstances.add(mcr);
            return mcr;
        }
    }

    private static synchronized void extract(MWCtfSource source, String componentName, File ctfRoot) throws MWException {
        try (InputStream in = source.getInputStream(componentName)) {
            if (in == null)
                throw new MWException("The archive " + componentName + ".ctf of component " + componentName
                        + " is not in " + source + ".");
            File root = ctfRoot.getCanonicalFile();
            ZipInputStream zip = new ZipInputStream(in);
            Files.createDirectories(root.toPath());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(root.toPath()))
                    throw new IOException("entry " + entry.getName() + " lies outside the extract folder");
                if (entry.isDirectory()) {
                    Files.createDirectories(target.toPath());
                } else {
                    Files.createDirectories(target.getParentFile().toPath());
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new MWException("Failed to extract component " + componentName + " to " + ctfRoot + ": " + e.getMessage(), e);
        }
    }

    private synchronized long handle() throws MWException {
        if (fHandle == 0)
            throw new MWException("Component " + fComponentName + " has been disposed.");
        return fHandle;
    }

    /**
     * Calls a function of the component: <code>lhs.size()</code> outputs are asked for and set
     * into <code>lhs</code> in order; <code>rhs</code> holds the inputs.
     */
    public void invoke(List lhs, List rhs, MWFunctionSignature signature) throws MWException {
        if (!signature.hasVarargout && lhs.size() > signature.numOutputs)
            throw new MWException("Too many output arguments for " + signature.name + ": " + lhs.size()
                    + " asked, at most " + signature.numOutputs + ".");
        if (!signature.hasVarargin && rhs.size() > signature.numInputs)
            throw new MWException("Too many input arguments for " + signature.name + ": " + rhs.size()
                    + " given, at most " + signature.numInputs + ".");
        Object[] outputs;
        try {
            outputs = getNativeMCR().mclFeval(handle(), signature.name, lhs.size(), rhs.toArray());
        } catch (RuntimeException e) {
            throw new MWException(e.getMessage(), e);
        }
        for (int i = 0; i < lhs.size(); i++)
            lhs.set(i, i < outputs.length ? outputs[i] : null);
    }

    /**
     * Runs the function as the component's main function, with the command-line arguments.
     */
    public void runMain(MWFunctionSignature signature, String[] args) throws MWException {
        try {
            getNativeMCR().mclRunMain(handle(), signature.name, args);
        } catch (RuntimeException e) {
            throw new MWException(e.getMessage(), e);
        }
    }

    /**
     * Stops this instance in the runtime; calling it again does nothing.
     */
    public void dispose() {
        long handle;
        synchronized (this) {
            handle = fHandle;
            fHandle = 0;
        }
        if (handle != 0)
            getNativeMCR().mclTerminateComponentInstance(handle);
        synchronized (MWMCR.class) {
            sInstances.remove(this);
        }
    }

    /**
     * The inputs of a varargs call as a list. A lone <code>null</code> passed for the varargs
     * array stands for one <code>null</code> input.
     */
    public static List getRhsCompat(Object[] rhs, MWFunctionSignature signature) {
        if (rhs == null)
            return Arrays.asList(new Object[]{null});
        return Arrays.asList(rhs);
    }

    /** The native runtime. */
    public static NativeMCR getNativeMCR() {
        return NativeMCR.getInstance();
    }

    /** Marks the runtime as having no display; used when it starts without MWApplication settings. */
    public static synchronized void setHeadless(boolean headless) {
        sHeadless = headless;
    }

    /**
     * Disposes every live instance and stops the runtime.
     */
    public static void shutdown() {
        List<MWMCR> live;
        synchronized (MWMCR.class) {
            live = new ArrayList<MWMCR>(sInstances);
        }
        for (MWMCR mcr : live)
            mcr.dispose();
        getNativeMCR().mclTerminateApplication();
    }
}
