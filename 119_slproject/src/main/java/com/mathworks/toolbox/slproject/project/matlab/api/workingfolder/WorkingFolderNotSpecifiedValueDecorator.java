/*
 * Wraps a working folder so that its not-specified name is the absolute path of a file that a
 * subclass supplies, and delegates every other method. If the subclass returns null, or throws
 * ProjectException (which is logged), the name becomes an empty string instead.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.workingfolder;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;

public abstract class WorkingFolderNotSpecifiedValueDecorator extends WorkingFolderDecorator {

    public WorkingFolderNotSpecifiedValueDecorator(WorkingFolder pWorkingFolder) {
        super(pWorkingFolder);
    }

    @Override
    public String getNotSpecifiedName() {
        String path;
        try {
            File file = getNotSpecifiedValue();
            path = (file == null) ? "" : file.getAbsolutePath(); //$NON-NLS-1$
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            path = ""; //$NON-NLS-1$
        }
        return path;
    }

    protected abstract File getNotSpecifiedValue() throws ProjectException;
}
