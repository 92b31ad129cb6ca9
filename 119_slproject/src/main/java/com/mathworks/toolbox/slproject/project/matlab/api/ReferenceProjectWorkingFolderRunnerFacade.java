package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.util.Collection;
import java.util.Collections;

/**
 * Specialization of {@link WorkingFolderRunnerFacade} that could only throw exception on
 * method calls since no working folders should be applied for opened reference projects.
 */
public class ReferenceProjectWorkingFolderRunnerFacade implements WorkingFolderRunnerFacade {
    /**
     * No names are listed, yet a lookup by any name throws instead of returning null.
     */
    public Collection<String> getWorkingFolderNames() {
        return Collections.emptyList();
    }

    public WorkingFolder getWorkingFolder(final String propertyName, final boolean resolveDefault) throws MatlabAPIMatlabException {
        // Every lookup fails, whatever the name or resolveDefault.
        throw new ReferencedProjectIsReadOnlyException();
    }
}
