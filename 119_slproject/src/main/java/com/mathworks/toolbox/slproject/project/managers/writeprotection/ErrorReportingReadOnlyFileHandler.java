/*
 * Leaves files untouched and only checks them: any file that still reports it cannot be written
 * causes a ReadOnlyMetadataException listing those files. It cannot be stored and describes itself
 * as leaving files read-only.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

/**
 * Raise an error if metadata files are read only.
 */
public class ErrorReportingReadOnlyFileHandler implements DescriptiveReadOnlyFileHandler {
    @Override
    public void makeWritable(final Collection<File> writeProtectedFiles) throws ProjectException {
        final Collection<File> readOnlyFiles = WriteProtectionHandlingProjectManager.extractReadOnlyFiles(writeProtectedFiles);
        // An empty input, or one where every file can be written, returns normally with nothing
        // thrown.
        if (!readOnlyFiles.isEmpty()) {
            throw new ReadOnlyMetadataException(readOnlyFiles);
        }
    }

    @Override
    public boolean canStore() {
        return false;
    }

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("file.readOnlyMetadata.leaveReadOnly");
    }
}
