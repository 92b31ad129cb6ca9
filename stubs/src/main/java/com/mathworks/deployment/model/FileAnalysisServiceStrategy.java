package com.mathworks.deployment.model;

import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.project.impl.model.FileSetInstance;

import java.beans.PropertyChangeListener;

/* Stand-in for the host's deployment framework (not in any part): what a file set's changes start, the file
 * analysis or a check before it; a FileSetContainer ties it to its file set. */
public abstract class FileAnalysisServiceStrategy {
    private final FileAnalysisService fService;
    /** The file set whose changes this strategy handles (set by its container). */
    protected FileSetInstance fFileSetInstance;

    public FileAnalysisServiceStrategy(FileAnalysisService service) {
        fService = service;
    }

    public FileAnalysisService getFileAnalysisService() {
        return fService;
    }

    /** The listener told of each change of the file set (old and new files). */
    public abstract PropertyChangeListener createPropertyChangeListener();
}
