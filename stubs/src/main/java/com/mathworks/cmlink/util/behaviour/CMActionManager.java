package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): what a project asks of source control when its files change. */
public interface CMActionManager {
    void add(Collection<File> files, File relativeTo) throws ConfigurationManagementException;

    void remove(Collection<File> files) throws ConfigurationManagementException;

    Revision getCurrentRevision(File file) throws ConfigurationManagementException;
}
