package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): moves a file of a sandbox through its adapter, so source control records the move. */
public class CMFileMover implements FileMover {

    private final InternalCMAdapter fAdapter;
    private final File fRoot;

    public CMFileMover(InternalCMAdapter adapter, File root) {
        fAdapter = adapter;
        fRoot = root;
    }

    /** A move is refused when its target already stands or its source does not. */
    public static void validateMove(File originalLocation, File newLocation) throws ConfigurationManagementException {
        if (!originalLocation.exists()) {
            throw new ConfigurationManagementException(originalLocation + " does not exist");
        }
        if (newLocation.exists()) {
            throw new ConfigurationManagementException(newLocation + " already exists");
        }
    }

    @Override
    public void moveFile(File originalLocation, File newLocation) throws FileException {
        try {
            fAdapter.moveFile(originalLocation, newLocation);
        } catch (ConfigurationManagementException e) {
            throw new FileException(e);
        }
    }
}
