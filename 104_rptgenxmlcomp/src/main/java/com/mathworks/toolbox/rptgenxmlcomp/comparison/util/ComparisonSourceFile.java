package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Abstract {@link File} subclass for representing comparison source files.
 *
 */
public abstract class ComparisonSourceFile extends File {

    /**
     * File methods use this path unless a subclass overrides them.
     */
    protected ComparisonSourceFile(final String pathname) {
        super(pathname);
    }

    /**
     * Gets an input stream representing the file.
     *
     * @throws IOException if the input stream cannot be got (for example, the stream is a zip entry and
     *                     the owning file doesn't contain the zip entry).
     */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Gets the {@link File} that holds the file content.
     */
    public abstract File getOwningFile();

    /**
     * May return null. The zip-entry subclass always does.
     */
    public abstract URI getURI();

}
