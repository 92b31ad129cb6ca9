/*
 * Declares the source-control status queries offered through the MATLAB API: the changeset,
 * per-file state and revision, repository specifier, whether source control is in use, the system
 * name, and a refresh; each may throw MatlabAPIException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;

public interface CMStatusCacheFacade {
    
    Collection<File> getChangeset() throws MatlabAPIException;
    
    void refresh() throws MatlabAPIException;
    
    InternalFileState getFileState(File file) throws MatlabAPIException;
    
    Revision getRevision(File file) throws MatlabAPIException;
    
    boolean usingCM() throws MatlabAPIException;
    
    String getRepositorySpecifier(File file) throws MatlabAPIException;
    
    String getSystemName() throws MatlabAPIException;
}
