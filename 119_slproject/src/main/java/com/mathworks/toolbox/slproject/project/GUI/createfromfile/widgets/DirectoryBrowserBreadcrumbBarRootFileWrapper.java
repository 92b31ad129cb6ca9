/*
 * Labels the root breadcrumb with the whole path string of its File, not just the last name
 * element.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import java.io.File;

public class DirectoryBrowserBreadcrumbBarRootFileWrapper extends AbstractDirectoryBrowserBreadcrumbBarFileWrapper {

    DirectoryBrowserBreadcrumbBarRootFileWrapper(File file) {
        super(file);
    }

    @Override
    public String toString() {
        return fFile.toString();
    }
}
