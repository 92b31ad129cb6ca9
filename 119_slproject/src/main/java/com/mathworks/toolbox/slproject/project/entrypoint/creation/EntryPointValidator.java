/*
 * Checks that an entry point has a file and a non-empty name, and throws a CoreProjectException
 * with a resource key for the first of these that is missing.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

public class EntryPointValidator {
    private final EntryPoint fEntryPoint;

    public EntryPointValidator (final EntryPoint entryPoint) {
        fEntryPoint = entryPoint;
    }

    public void validate() throws ProjectException {
        if (fEntryPoint.getFile() == null) {
            throw new CoreProjectException("shortcut.creation.error.missing.file");
        }

        // An empty name is rejected just like null. A name of only spaces passes, because only the
        // length is checked.
        if (fEntryPoint.getName() == null || fEntryPoint.getName().length() == 0) {
            throw new CoreProjectException("shortcut.creation.error.missing.name");
        }
    }


}
