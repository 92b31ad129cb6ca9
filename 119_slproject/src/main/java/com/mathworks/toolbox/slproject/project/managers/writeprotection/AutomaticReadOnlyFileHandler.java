/*
 * Implements the handler that changes each file's attribute through a native call, with no checks
 * or prompts; it can be stored and describes itself with a localized resource string.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.Collection;

/**
 * Make files writable automatically.
 */
public class AutomaticReadOnlyFileHandler implements DescriptiveReadOnlyFileHandler {
    @Override
    public void makeWritable(final Collection<File> writeProtectedFiles) throws ProjectException {
        for (File f : writeProtectedFiles) {
            setFileWritable(f);
        }
    }

    private static void setFileWritable(final File file) {
        // Passes the absolute path with the attribute flag "w" to the native helper; the result of
        // the call is not checked.
        NativeJava.changeFileAttribute(file.getAbsolutePath(), "w");
    }

    @Override
    public boolean canStore() {
        return true;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("file.readOnlyMetadata.setWritable");
    }
}
