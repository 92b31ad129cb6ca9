/*
 * Declares a closable manager that groups files by project reference, runs file-management actions
 * on them and notifies listeners of list updates, actions and warnings. The nested factory builds
 * one FileConverter per LoadedFile and local root reference. Each converter decides through accept
 * whether it takes part, which LoadedFile to add and under which reference. compareToProjectFiles
 * tells ProjectFilesFileManager whether to call accept once per project file or once with null.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.AbstractFileManagementAction;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface FileManager extends AutoCloseable {
    interface FileConverter {
        boolean accept(File file) throws ProjectException;

        LoadedFile getFileToAdd();

        ProjectReference getProjectReference(ProjectReference localRoot);
    }

    interface FileConverterFactory {
        boolean compareToProjectFiles();

        FileConverter create(LoadedFile file, ProjectReference localRoot);
    }

    ProjectManager getProjectManager();

    Collection<File> getManagedFilesForProjectReference(ProjectReference chosenProjectReference) throws ProjectException;

    Map<ProjectReference, Collection<File>> getFilesGroupedByProject() throws ProjectException;
    
    void refresh();

    /**
     * In ProjectFilesFileManager this form runs the action on every file from
     * getFilesGroupedByProject.
     */
    void runAction(AbstractFileManagementAction actionToRun) throws ProjectException;

    void runAction(AbstractFileManagementAction actionToRun, final Collection<? extends File> filesForAction) throws ProjectException;

    void addListener(FileListUpdatedListener listener);

    void removeListener(FileListUpdatedListener removeModelUpdateListener);

    void addActionListener(FileManagerActionListener actionListener);

    void addWarningListener(WarningListener warningListener);
}
