/*
 * Contract for a component that tracks managed files per project reference, notifies file-list
 * listeners and action listeners, broadcasts warnings and must be disposed. Its nested factory
 * builds one converter for each loaded file paired with a project reference. That converter
 * filters files through accept and supplies both the file to add and the reference to use.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningBroadcaster;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface FileManager extends Disposable, WarningBroadcaster
{
    interface FileConverterFactory
    {
        public FileConverter create(LoadedFile loadedFile, ProjectReference projectFileReference);

        public boolean compareToProjectFiles();
    }

    interface FileConverter
    {
        /**
         * This may throw ProjectException, so a caller filtering many files must either handle the
         * failure for each file or abort the whole batch.
         */
        public boolean accept(File file) throws ProjectException;

        public LoadedFile getFileToAdd();

        public ProjectReference getProjectReference(ProjectReference projectReference);
    }

    public ProjectManager getProjectManager();

    public Collection<File> getManagedFilesForProjectReference(ProjectReference projectReference) throws ProjectException;

    public Map<ProjectReference, Collection<File>> getFilesGroupedByProject() throws ProjectException;

    public void addListener(FileListUpdatedListener listener);

    public void removeListener(FileListUpdatedListener listener);

    public void addActionListener(FileManagerActionListener listener);
}
