/*
 * Chooses a remote JVM when the combined length of the given files exceeds a byte threshold,
 * re-reading the lengths on each call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Decide whether to use a remote JVM for comparison based on the size of the files being compared.
 */

public class FileSizeRemoteJVMDecision implements RemoteJVMDecision {

    /**
     * Scales with the heap limit: a maxMemory of 1,400,000,000 bytes gives 5,000,000 bytes.
     */
    private final static long DEFAULT_SIZE_THRESHOLD_BYTES = Runtime.getRuntime().maxMemory() / 280L;

    private final Collection<File> fFiles;
    private final long fTotalSizeThreshold;

    public FileSizeRemoteJVMDecision(final File... files) {
        this(Arrays.asList(files));
    }

    public FileSizeRemoteJVMDecision(final Collection<File> files) {
        this(files, DEFAULT_SIZE_THRESHOLD_BYTES);
    }

    public FileSizeRemoteJVMDecision(final Collection<File> files,
                                     final long totalSizeThreshold) {
        // The copy keeps later changes to the caller's collection from affecting the decision.
        fFiles = new ArrayList<>(files);
        fTotalSizeThreshold = totalSizeThreshold;
    }

    @Override
    public boolean useRemoteJVM() {
        long totalSize = 0;
        for (File file : fFiles) {
            totalSize += file.length();
        }
        // Strictly greater, so a total equal to the threshold stays local.
        return totalSize > fTotalSizeThreshold;
    }
}
