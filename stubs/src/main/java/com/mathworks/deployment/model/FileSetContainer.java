package com.mathworks.deployment.model;

import com.mathworks.project.impl.model.FileSetInstance;

import java.beans.PropertyChangeListener;

/* Stand-in for the host's deployment framework (not in any part): a file set with the strategy that handles its
 * changes, listening until it is disposed. */
public class FileSetContainer {
    private final FileSetInstance fFileSet;
    private final PropertyChangeListener fListener;

    public FileSetContainer(FileSetInstance fileSet, FileAnalysisServiceStrategy strategy) {
        fFileSet = fileSet;
        strategy.fFileSetInstance = fileSet;
        fListener = strategy.createPropertyChangeListener();
        fileSet.addPropertyChangeListener(fListener);
    }

    public void dispose() {
        fFileSet.removePropertyChangeListener(fListener);
    }
}
