package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/**
 * Reverts files under source control to an earlier revision, one file per call.
 */
public interface CMReverter {
    /**
     * Revert a file to a chosen revision.
     *
     * @param fileToRevert The file being reverted.
     * @throws ConfigurationManagementException If the revert fails.
     */
    void revert(File fileToRevert) throws ConfigurationManagementException;
}
