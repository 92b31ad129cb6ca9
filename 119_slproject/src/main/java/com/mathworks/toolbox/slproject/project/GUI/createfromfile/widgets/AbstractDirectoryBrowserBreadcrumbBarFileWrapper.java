/*
 * Holds the File behind one breadcrumb tree node; getFile returns it, and each subclass chooses
 * the label through toString.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import java.io.File;

public abstract class AbstractDirectoryBrowserBreadcrumbBarFileWrapper {

    protected final File fFile;

    AbstractDirectoryBrowserBreadcrumbBarFileWrapper(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }

    public abstract String toString();
}
