package com.mathworks.cmlink.util.events;

import java.io.File;
import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): told what an adapter changed. */
public interface CMEventListener {
    void fileStatusChanged(Collection<File> files);

    void fileContentChanged(Collection<File> files);

    void allFileStatusAndContentChanged();
}
