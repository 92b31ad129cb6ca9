package com.mathworks.util;

import java.io.File;

/*
 * Stand-in for the host util library's com.mathworks.util.AbsoluteFile (in no part): a file by its
 * absolute path. Called members only.
 */
public final class AbsoluteFile {
    private final File fFile;

    public AbsoluteFile(File file) {
        fFile = file.getAbsoluteFile();
    }

    public String getPath() {
        return fFile.getPath();
    }

    public File toFile() {
        return fFile;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AbsoluteFile && ((AbsoluteFile) other).fFile.equals(fFile);
    }

    @Override
    public int hashCode() {
        return fFile.hashCode();
    }

    @Override
    public String toString() {
        return fFile.getPath();
    }
}
