package com.mathworks.cmlink.util.internalapi;

/* Stand-in for the host's source-control link library (not in any part): takes the file actions an adapter adds. */
public interface InternalCustomizationFileActionFactory {
    void createFileAction(InternalCoreFileAction fileAction);
}
