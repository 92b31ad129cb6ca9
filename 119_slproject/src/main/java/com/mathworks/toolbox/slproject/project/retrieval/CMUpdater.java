/*
 * Defines two update operations: one for the whole project root and one for a chosen collection of
 * files.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;
import java.util.Collection;

public interface CMUpdater {
    void updateRootDirectory() throws ConfigurationManagementException;

    void updateIndividualFiles(Collection<File> files) throws ConfigurationManagementException;
}
