/*
 * Loads name lists from text files under the MATLAB root at construction, one entry per line, and
 * answers membership queries against them. Each list becomes an unmodifiable set. A missing file
 * throws IllegalStateException and read errors propagate as IOException, so either one fails the
 * whole construction. Two static checks need no instance: a fixed set of exempt method names, and
 * regex patterns for HDL function names.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Provides a lookup table of statically configured information pertaining to particular functions.
 */
public final class FunctionInfo {

    /**
     * Resolved against Matlab.matlabRoot() in loadScreenerFile.
     */
    private static final String DIR_PATH_FROM_ROOT = "toolbox/shared/coder/coder/screener/";

    /**
     * Used with String.matches, so a pattern must match the whole name; "visionhdl.*" accepts any
     * name that starts with visionhdl.
     */
    private static final Set<String> HDL_PATTERNS = Utilities.constantSet(new String[]{"visionhdl.*"});

    /**
     * Collection of EML-exempt named class methods.
     */
    private static final Set<String> EXEMPT_METHOD_NAMES = Utilities.constantSet(new String[]{"getContinuousStateSizeImpl",
            "getDescriptiveName", "getDiscreteStateSpecificationImpl", "getOutputDataTypeImpl",
            "getOutputSizeImpl", "isOutputComplexImpl", "isOutputFixedSizeImpl",
            "isSupportedContext", "updateBuildInfo"});


    private final Set<String> fCodegenBase;

    private final Set<String> fCodegenFp;

    private final Set<String> fFpBuiltins;

    private final Set<String> fFpSystemObjects;

    /**
     * Set holding all Float2Fix function names
     */
    private final Set<String> fFpFunctionBlacklist;

    private final Set<String> fGpuBlacklist;

    private final Set<String> fGpuWhitelist;

    public FunctionInfo() throws IOException {
        fCodegenBase = loadScreenerFile("screener_base.txt");
        // The same file as fFpFunctionBlacklist, so isOnFixedPointBlackList and the f2f half of
        // isOnCodegenLists check the same names.
        fCodegenFp = loadScreenerFile("screener_f2f.txt");
        fFpBuiltins = loadScreenerFile("f2f_builtins.txt");
        fFpSystemObjects = loadScreenerFile("f2f_system_objects.txt");
        // Loaded from the same file as fCodegenFp.
        fFpFunctionBlacklist =  loadScreenerFile("screener_f2f.txt");
        fGpuBlacklist = loadScreenerFile("screener_gpu.txt");
        fGpuWhitelist = loadScreenerFile("screener_gpu_whitelist.txt");
    }


    @SuppressWarnings("unchecked")
    @NotNull
    private static Set<String> loadScreenerFile(final String fileName) throws IOException {
        new Matlab();
        final File pathRoot = new File(new File(Matlab.matlabRoot()), DIR_PATH_FROM_ROOT);
        final File lookupFile = new File(pathRoot, fileName);
        // A missing file is reported as IllegalStateException rather than IOException.
        if (!lookupFile.exists()) {
            throw new IllegalStateException("Could not locate screener file: " + lookupFile.getPath());
        }
        // Lines are read with the platform default charset and kept verbatim with no trimming, so
        // a stray space makes exact lookups miss. Duplicate lines collapse in the set.
        final List<String> lines = FileUtils.readLines(lookupFile);
        return Collections.unmodifiableSet(new HashSet<>(lines));
    }

    /**
     * True if the name is on the builtins list or the system-objects list.
     */
    public boolean isOnFixedPointWhiteLists(final String className) {
        return fFpBuiltins.contains(className)||
                fFpSystemObjects.contains(className);
    }

    public boolean isOnFixedPointBlackList(final String className) {
        return fFpFunctionBlacklist.contains(className);
    }

    public boolean isOnFixedPointBuiltinList(final String className) {
        return fFpBuiltins.contains(className);
    }

    public boolean isOnFixedPointSystemObjectsList(final String className) {
        return fFpSystemObjects.contains(className);
    }

    public boolean isOnGpuCoderBlacklist(final String className) {
        return fGpuBlacklist.contains(className);
    }

    public boolean isOnGpuCoderWhitelist(final String className) {
        return fGpuWhitelist.contains(className);
    }

    /**
     * The union of the base list and the f2f list.
     */
    public boolean isOnCodegenLists(final String className) {
        return fCodegenBase.contains(className) || fCodegenFp.contains(className);
    }

    public static boolean isExemptMethodName(final String methodName) {
        return EXEMPT_METHOD_NAMES.contains(methodName);
    }

    /**
     * Returns true at the first pattern that matches the entire name, false if none does.
     */
    public static boolean isMatchingSupportedPatternHDL(final String functionName) {
        for (final String pattern : HDL_PATTERNS) {
            if (functionName.matches(pattern)) return true;
        }
        return false;
    }
}
