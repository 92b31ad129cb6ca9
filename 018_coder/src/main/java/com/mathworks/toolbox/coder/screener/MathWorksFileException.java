/*
 * Rejects a file as an IllegalArgumentException whose message names its absolute path, keeping the
 * file for callers to retrieve.
 */
package com.mathworks.toolbox.coder.screener;

import java.io.File;

public final class MathWorksFileException extends IllegalArgumentException {
    private final File fFile;

    public MathWorksFileException(File file) {
        super("Screener does not work with MathWorks files, so it can't be run against " + file.getAbsolutePath());
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }
}
