/*
 * Buffers reads from a file; OutputRedirector sends streams of this type to the shared
 * StreamRedirector.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class BufferedFileInputStream extends BufferedInputStream {
    public BufferedFileInputStream(final File file) throws FileNotFoundException {
        super(new FileInputStream(file));
    }
}
