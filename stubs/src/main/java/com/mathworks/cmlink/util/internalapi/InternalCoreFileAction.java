package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): an action on files that a source-control system adds to the program's menus. */
public interface InternalCoreFileAction {
    String getDescription();

    boolean isValid(File file, InternalFileState state);

    void execute(File file) throws ConfigurationManagementException;
}
