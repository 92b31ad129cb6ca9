package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;

import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): what a repository knows of one file. */
public interface InternalFileState {
    LocalStatus getLocalStatus();

    Revision getRevision();

    Collection<FileProperty> getProperties();

    boolean hasLock();
}
