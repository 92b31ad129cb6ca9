/*
 * Turns stored working-folder entries of type "Relative" into RelativeWorkingFolderReference
 * objects, anchored at the project root given to the constructor.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.project.references.ReferenceReader;

import java.io.File;

/**
 *
 * Reader of relative working folders
 *
 */
public class WorkingFolderRelativeReferenceReader implements ReferenceReader<WorkingFolderReference> {

    final File fProjectRoot;

    public WorkingFolderRelativeReferenceReader(final File projectRoot) {
        fProjectRoot = projectRoot;
    }

    @Override
    public boolean isTypeSupported(final String referenceType) {
        // Exact, case-sensitive match; a null type gives false rather than an exception.
        return "Relative".equals(referenceType);
    }

    @Override
    public WorkingFolderReference read(final String reference, final String key) {
        // The stored key becomes the reference's UUID and therefore what getKey returns.
        return new RelativeWorkingFolderReference(reference, fProjectRoot, key);
    }
}
