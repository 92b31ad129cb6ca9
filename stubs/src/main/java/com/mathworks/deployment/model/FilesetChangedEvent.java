package com.mathworks.deployment.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/* Stand-in for the host's deployment framework (not in any part): the files that a change of a file set added
 * and removed. */
public class FilesetChangedEvent {
    private final Collection<File> fAdded;
    private final Collection<File> fRemoved;

    public FilesetChangedEvent(Collection<File> added, Collection<File> removed) {
        fAdded = Collections.unmodifiableCollection(new ArrayList<File>(added));
        fRemoved = Collections.unmodifiableCollection(new ArrayList<File>(removed));
    }

    public Collection<File> getFilesAdded() {
        return fAdded;
    }

    public Collection<File> getFilesRemoved() {
        return fRemoved;
    }
}
