package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the archive (CTF) of a deployed component is read from. The archive of a component
 * named <code>name</code> is the file <code>name.ctf</code>.
 */
public abstract class MWCtfSource {
    /**
     * Opens the archive of the named component.
     *
     * @return the archive's stream, or <code>null</code> when this source holds no such archive.
     */
    public abstract InputStream getInputStream(String componentName) throws IOException;

    static String archiveName(String componentName) {
        return componentName + ".ctf";
    }
}
