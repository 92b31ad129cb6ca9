/*
 * Contract for listing installed toolbox identifiers, installing from a file, uninstalling by
 * identifier, and reading a file's identifier; failures surface as ProjectException.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

public interface ProjectToolboxInstaller {
    Collection<String> getInstalledIDs() throws ProjectException;

    void uninstall(String id) throws ProjectException;

    void install(File file) throws ProjectException;

    String readIdFor(File file) throws ProjectException;
}
