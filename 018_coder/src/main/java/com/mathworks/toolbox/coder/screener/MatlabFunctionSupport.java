package com.mathworks.toolbox.coder.screener;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Utility for checking whether a give MATLAB function can be compiled.
 */
public final class MatlabFunctionSupport {

    // Collect all the processed files in a HashMap.
    // Since this take time to parse, compute and
    // collect into memory for future use
    private final FunctionInfo fFunctionInfo;
    /**
     * Keyed by absolute File; an entry is reused only while the file's modification time and
     * length are unchanged.
     */
    private final Map<File, FileContext> fProcessedFiles;

    // Reference to Singleton object. It's either cleared or
    // garbage collected when memory is full and its soft reference
    // is held by this class
    private static MatlabFunctionSupport sInstance;
    /**
     * At most one of sInstance (strong) and sInstanceRef (soft) is set at a time, always under
     * MUTEX.
     */
    private static SoftReference<MatlabFunctionSupport> sInstanceRef;

    /**
     * Subclass to correctly handle cached file attributes.
     */
    private static class FileContext {
        private final long fLastModified;
        private final long fLength;
        private final boolean fSupported;

        FileContext(final File file, final boolean supported) {
            fSupported = supported;
            fLastModified = file.lastModified();
            fLength = file.length();
        }

        public boolean isSupported() {
            return fSupported;
        }

        public boolean isUpToDate(final File file) {
            // A change to either the modification time or the length forces the file to be read
            // again.
            return (file.lastModified() == fLastModified && file.length() == fLength);
        }
    }

    private static final FileLocation TOOLBOX_ROOT =
        new FileLocation(new FileLocation(Matlab.matlabRoot()), "toolbox");

    private static final Set<String> PRIMITIVE_BASE_CLASSES = Utilities.constantSet("handle",
        "int8", "int16", "int32", "int64", "uint8", "uint16", "uint32", "uint64", "single", "double",
        "logical");

    public MatlabFunctionSupport() {
        try {
            fFunctionInfo = new FunctionInfo();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Collect all the processed files in a HashMap.
        // Since this take time to parse, compute and
        // collect into memory for future use
        fProcessedFiles = new HashMap<File, FileContext>();
    }

    static {
        // init must run on the MATLAB thread, so it is deferred until MATLAB is idle.
        Matlab.whenMatlabIdle(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    public static void init() {
        if (!NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("Must be called from the MATLAB thread");
        }

        // Runs only until it succeeds once; a failure leaves sCppSystemObjects null so a later
        // call tries again.
        if (sCppSystemObjects != null) {
            return;
        }

        // Figure out which C++ System objects are supported:
        try {
            new Matlab();

            final Object[] array =
                (Object[]) Matlab.mtFeval("emlcprivate", new Object[]{"fpGetSupportedCppSystemObjects"}, 1);

            final Set<String> cppSystemObjects = new HashSet<String>((int) Math.ceil(array.length));
            for (final Object obj : array) {
                cppSystemObjects.add(obj.toString());
            }

            // Set the list to the unmodifiable singleton copy:
            sCppSystemObjects = Collections.unmodifiableSet(cppSystemObjects);
        }
        catch (Exception e) {
            sCppSystemObjects = null;
        }
    }

    public boolean isSupported(FileLocation file, String functionName, ScreenerTarget target) {
        return file.hasPrefix(TOOLBOX_ROOT) ? isToolboxFunctionSupported(functionName, target) :
            isNonToolboxFunctionSupported(file);
    }

    private boolean isToolboxFunctionSupported(String functionName, ScreenerTarget target) {
        switch (target) {
            // Falls through: an HDL function that doesn't match the HDL pattern is judged by the
            // fixed-point rule.
            case HDL:
                if (FunctionInfo.isMatchingSupportedPatternHDL(functionName)) {
                    return true;
                }
            // Supported for C and not on the fixed-point black list.
            case FIXED_POINT:
                return isToolboxFunctionSupported(functionName, ScreenerTarget.C) &&
                    !fFunctionInfo.isOnFixedPointBlackList(functionName);

            // On the codegen lists and not blacklisted, or explicitly whitelisted.
            case GPU:
                return (fFunctionInfo.isOnCodegenLists(functionName)
                    && !fFunctionInfo.isOnGpuCoderBlacklist(functionName)) ||
                    fFunctionInfo.isOnGpuCoderWhitelist(functionName);

            default:
                return fFunctionInfo.isOnCodegenLists(functionName);
        }
    }

    private boolean isNonToolboxFunctionSupported(FileLocation file) {
        boolean supported = false;
        // Open the file only if it's not already processed and present in
        // HashMap
        final File actualFile = file.toFile().getAbsoluteFile();
        // If the file isn't in the HashMap or has changed, process the file
        // and then add the key val in HashMap
        if (fProcessedFiles.containsKey(actualFile)
            && fProcessedFiles.get(actualFile).isUpToDate(actualFile)) {
            FileContext context = fProcessedFiles.get(actualFile);
            supported = context.isSupported();
        }
        else {
            try {
                // Parse the file line by line
                try (BufferedReader reader = new BufferedReader(new FileReader(actualFile))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.contains("%#codegen")) {
                            // If codegen pragma is found, return true
                            supported = true;
                            // Pragma found, don't search further
                            break;
                        }
                    }
                }
            }
            catch (IOException e) {
                // Just ignore it and simple return supported = false
            }
            // An unreadable file is cached as unsupported, together with its current modification
            // time and length.
            fProcessedFiles.put(actualFile, new FileContext(actualFile, supported));
        }
        return supported;
    }

    /**
     * volatile so a set written by init on the MATLAB thread is seen by other threads.
     */
    private static volatile Set<String> sCppSystemObjects;

    public static boolean isPrimitiveBaseClass(String expName) {
        // Case-insensitive, with a fixed locale so the default locale can't change the lowercase
        // mapping; "INT8" matches "int8".
        return PRIMITIVE_BASE_CLASSES.contains(expName.toLowerCase(Locale.ENGLISH));
    }

    // Want to make sure we don't clear the singleton while
    // new instance is being created
    private static final Object MUTEX = new Object();

    // Only one instance can exist at a time
    // Soft reference is cleared by garbage collector when memory is full
    public static void clear() {
        synchronized (MUTEX) {
            sInstance = null;
            sInstanceRef = null;
        }
    }

    // Takes parameter to decide whether a strong or soft reference to this
    // object is held
    @NotNull
    private static MatlabFunctionSupport getInstance(boolean holdStrongRef) {
        synchronized (MUTEX) {
            // Prefers the strong reference, then the soft one; a soft reference the collector has
            // cleared yields null.
            MatlabFunctionSupport instance = sInstance != null ? sInstance :
                sInstanceRef != null ? sInstanceRef.get() : null;

            // Either cleared mannually or by garbage collector
            if (instance == null) {
                // Drops any stale reference before creating the replacement.
                sInstance = null;
                sInstanceRef = null;
                instance = new MatlabFunctionSupport();
                if (holdStrongRef) {
                    sInstance = instance;
                }
                else {
                    sInstanceRef = new SoftReference<MatlabFunctionSupport>(instance);
                }
            }
            return instance;
        }
    }

    /**
     * Holds only a soft reference, so the instance and its file cache can be reclaimed under
     * memory pressure and are rebuilt on the next call.
     */
    public static MatlabFunctionSupport newOrCachedInstance() {
        // Hold soft reference only
        return getInstance(false);
    }
}
