package com.mathworks.toolbox.javabuilder;

import java.io.File;

/**
 * The folder a component archive is extracted to before the runtime loads it: a given folder,
 * or the per-user cache in the temporary folder.
 */
public class MWCtfExtractLocation {
    /**
     * Extracts to the per-user cache.
     */
    public static final MWCtfExtractLocation EXTRACT_TO_CACHE = new MWCtfExtractLocation((File) null);

    /** The folder, or null for the cache. */
    private final File fDirectory;

    private MWCtfExtractLocation(File directory) {
        fDirectory = directory;
    }

    public MWCtfExtractLocation(String path) {
        this(new File(path));
    }

    /**
     * Returns the folder to extract to.
     */
    public File getDirectory() {
        if (fDirectory != null)
            return fDirectory;
        return new File(System.getProperty("java.io.tmpdir"), System.getProperty("user.name") + "_mcrCache");
    }
}
