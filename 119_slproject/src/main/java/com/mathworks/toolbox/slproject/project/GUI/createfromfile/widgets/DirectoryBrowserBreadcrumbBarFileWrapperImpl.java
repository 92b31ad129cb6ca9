/*
 * Labels a non-root breadcrumb segment with only the last name element of its File, e.g. src for a
 * path ending in src.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import java.io.File;

public class DirectoryBrowserBreadcrumbBarFileWrapperImpl extends AbstractDirectoryBrowserBreadcrumbBarFileWrapper {

    DirectoryBrowserBreadcrumbBarFileWrapperImpl(File file) {
        super(file);
    }

    @Override
    public String toString() {
        return fFile.getName();
    }
}
