/*
 * Decorator that runs another LoadedFileList's query on MATLAB once it is idle and blocks the
 * caller until the result comes back.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

public class MatlabCallingLoadedFileList implements LoadedFileList {

    private final LoadedFileList fDelegate;

    public MatlabCallingLoadedFileList(LoadedFileList delegate) {
        fDelegate = delegate;
    }

    @Override
    public Collection<LoadedFile> getLoadedFiles() {
        try {
            return CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Collection<LoadedFile>>() {
                @Override
                public Collection<LoadedFile> call() throws Exception {
                    return fDelegate.getLoadedFiles();
                }
            });
        } catch (ProjectException e) {
            // A ProjectException from the invocation is logged and reported as no open files, so
            // callers never see it; the empty list returned is immutable.
            ProjectExceptionHandler.logException(e);
            return Collections.emptyList();
        }
    }
}
