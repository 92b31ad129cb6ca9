package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.util.Collection;

/**
 * Facade that gives controlled access to the underlying
 * {@link ProjectControlSet} from the MATLAB API
 *
 */
public interface ProjectControlSetFacade {
    /**
     * @return the underlying ProjectControlSet
     */
    public ProjectControlSet getProjectControlSet();

    /**
     * @return the ProjectManager instance
     */
    public ProjectManagerFacade getProjectManager();
    /**
     * @return the CMStatusCache instance
     * @throws MatlabAPIException if project not opened from startup
     */
    public CMStatusCacheFacade getCMStatusCache() throws MatlabAPIException;
    /**
     * @return true if there were any warnings when starting this project
     * @throws MatlabAPIException if project not opened from startup
     */
    public boolean hasStartupErrors() throws MatlabAPIException;
    /**
     * @return a collection of generic labels that can be selected from the
     * label browser
     * @throws MatlabAPIException if project not opened from startup
     */
    public Collection<CMReadableLabel> getGenericLabels() throws MatlabAPIException;
    
    /**
     * Close project and stop tracking as current project
     * @throws MatlabAPIException if project not opened from startup
     */
    public void close() throws MatlabAPIException;
    /**
     * @return a facade that is intended to allow users to retrieve
     * working folder properties
     * @throws MatlabAPIException if project not opened from startup
     */
    public WorkingFolderRunnerFacade getWorkingFolderRunner() throws MatlabAPIException;
}
