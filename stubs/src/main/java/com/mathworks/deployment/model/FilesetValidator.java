package com.mathworks.deployment.model;

import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.Collection;

/* Stand-in for the host's deployment framework (not in any part): checks the files added to a file set and
 * hands those that may not stand in it to its listeners, which take them out. */
public interface FilesetValidator {
    void determineInvalidFiles(FileSetInstance fileSet);

    /** Cancels a check that is still running. */
    void cancel();

    void addInvalidFilesListener(InvalidFilesListener listener);

    /** Told of the files a check refused. */
    interface InvalidFilesListener {
        void filesInvalid(Collection<File> files);
    }
}
