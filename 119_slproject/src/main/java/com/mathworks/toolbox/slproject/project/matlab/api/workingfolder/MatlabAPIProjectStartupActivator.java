package com.mathworks.toolbox.slproject.project.matlab.api.workingfolder;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;

/**
 * This class adjusts the project startup folder for the MATLAB API so that no
 * value is reported when the folder is not specified.
 */
public class MatlabAPIProjectStartupActivator implements MatlabAPIWorkingFolderActivator {

    /**
     * A null not-specified value makes the inherited getNotSpecifiedName return an empty string,
     * so no startup folder is reported.
     */
    private class ProjectStartupFolderDefaultValue extends WorkingFolderNotSpecifiedValueDecorator {

        public ProjectStartupFolderDefaultValue(final WorkingFolder workingFolder) {
            super(workingFolder);
        }

        @Override
        protected File getNotSpecifiedValue() throws ProjectException {

            // Defer actions on Project Startup Folder
            return null;
        }
    }

    @Override
    public boolean handle(final WorkingFolder pWorkingFolder) {
        // The match is exact and case-sensitive, and the key is the same string as the property
        // name below.
        return pWorkingFolder.getKey().equals(
            "ProjectStartupFolder"); //$NON-NLS-1$
    }

    @Override
    public String getMatlabAPIPropertyName() {
        return "ProjectStartupFolder"; //$NON-NLS-1$
    }

    @Override
    public WorkingFolder applyNotSpecifiedValueDecorator(
        WorkingFolder pWorkingFolder, boolean pOpenProjectTask) {

        // pOpenProjectTask is ignored, so the same decorator is applied whether or not a project
        // is being opened.
        return new ProjectStartupFolderDefaultValue(pWorkingFolder);
    }

}
