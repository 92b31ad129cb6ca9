/*
 * Filters files to those at or beneath one parent folder by comparing absolute path strings,
 * without checking the file system.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;

import java.io.File;

public class HasParentFilter extends SafeListFilter<File> {
    private final String fParentPath;

    public HasParentFilter(File parent) {
        fParentPath = parent.getAbsolutePath();
    }

    @Override
    public boolean accept(File file) {
        String path = file.getAbsolutePath();
        // The separator check after the prefix stops /a/bc matching parent /a/b, while equal
        // length accepts the parent itself.
        return path.startsWith(fParentPath)
                && (path.length() == fParentPath.length()
                        || fParentPath.endsWith(File.separator)
                        || path.charAt(fParentPath.length()) == File.separatorChar);
    }
}
