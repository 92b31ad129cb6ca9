package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;

import java.io.File;

public class HasParentFilter extends SafeListFilter<File> {
    private final String fParentPath;

    public HasParentFilter(File parent) {
        // The absolute form is used so relative arguments are compared against the same base.
        fParentPath = parent.getAbsolutePath();
    }

    @Override
    public boolean accept(File file) {
        return file.getAbsolutePath().startsWith(fParentPath);
    }
}
