/*
 * Forwards both update operations unchanged to a wrapped updater. A subclass can override one
 * operation while the other still reaches the wrapped updater.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;
import java.util.Collection;

public class CMUpdaterDecorator implements CMUpdater {

    private final CMUpdater fUpdater;

    public CMUpdaterDecorator(CMUpdater updater) {
        fUpdater = updater;
    }

    @Override
    public void updateRootDirectory() throws ConfigurationManagementException {
        fUpdater.updateRootDirectory();
    }

    @Override
    public void updateIndividualFiles(Collection<File> files) throws ConfigurationManagementException {
        fUpdater.updateIndividualFiles(files);
    }
}
