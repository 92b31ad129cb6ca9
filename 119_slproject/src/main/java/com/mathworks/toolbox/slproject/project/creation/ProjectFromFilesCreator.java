package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;

/**
 * Root project creation class that creates projects from files.
 * Instances of this class are normally responsible for their associated ProjectManagers.
 * They can be disposed when they are no longer required.
 */
public interface ProjectFromFilesCreator extends Disposable {

    /**
     * In ProjectFromSourcesCreator this replaces the in-memory ProjectManager, so callers should
     * fetch getInMemoryProjectManager() again afterwards.
     */
    public void setProjectRoot(File root) throws ProjectException;

    /**
     * Makes the project's file list match the given files.
     */
    public void setProjectFiles(Collection<File> files) throws ProjectException;

    public void addPathFolder(File folder) throws ProjectException;

    public void removePathFolder(File folder) throws ProjectException;

    public void addEntryPoint(File file, EntryPointType type) throws ProjectException;

    public void removeEntryPoint(File file) throws ProjectException;

    public void setProjectName(String name) throws ProjectException;

    public void addListener(ProjectFromFilesCreatorListener listener);

    public void removeListener(ProjectFromFilesCreatorListener listener);

    /**
     * Return the in-memory ProjectManager owned by this class.
     * The ProjectManager will be only written to disk if this ProjectFromSourcesCreator is asked to create the project.
     *
     * @return project manager - never null
     */
    public ProjectManager getInMemoryProjectManager();

    /**
     * Writes the project out and returns its root folder, as ProjectFromSourcesCreator does.
     */
    public File create() throws ProjectException;
}
