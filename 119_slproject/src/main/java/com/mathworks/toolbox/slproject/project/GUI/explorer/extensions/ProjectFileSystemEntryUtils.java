/*
 * Answers project questions about explorer file system entries. Each query turns the entry's
 * location into a File and asks the project manager, its entry point manager, or a
 * ProjectNodeFactory built on the same manager. All queries except the metadata check treat a null
 * entry as a negative answer. Where a query catches a ProjectException, it also gives a negative
 * answer: false, or ERROR from the status lookup.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.AbstractProjectNode;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;

import java.io.File;

public class ProjectFileSystemEntryUtils
{
    private final ProjectManager fProjectManager;
    private final ProjectNodeFactory fProjectNodeFactory;

    public ProjectFileSystemEntryUtils(ProjectManager projectManager)
    {
        fProjectManager = projectManager;
        // The node factory shares the same manager, so membership checks and status lookups see
        // the same project.
        fProjectNodeFactory = new ProjectNodeFactory(fProjectManager);
    }

    public boolean isFileInProject(FileSystemEntry fileSystemEntry)
    {
        if (fileSystemEntry == null) {
            return false;
        }

        try {
            return fProjectManager.isFileInProject(fileSystemEntry.getLocation().toFile());
        } catch (ProjectException e) {
            return false;
        }
    }

    public boolean isFileInReferencedProject(FileSystemEntry fileSystemEntry)
    {
        // Relies on getFilesProjectStatus, so a null entry or a failed lookup gives ERROR and
        // therefore false.
        return (fileSystemEntry != null) &&
               (getFilesProjectStatus(fileSystemEntry) == ProjectNodeStatus.REFERENCED_PROJECT);
    }

    public ProjectNodeStatus getFilesProjectStatus(FileSystemEntry fileSystemEntry)
    {
        if (fileSystemEntry == null) {
            return ProjectNodeStatus.ERROR;
        }

        try {
            // The factory builds a node for the file, and that node's status is returned.
            return fProjectNodeFactory.getProjectNode(fileSystemEntry.getLocation().toFile()).getStatus();
        } catch (ProjectException e) {
            return ProjectNodeStatus.ERROR;
        }
    }

    public boolean isFileProjectMetadata(FileSystemEntry fileSystemEntry)
    {
        // Delegates to the static AbstractProjectNode.isAMetadataFile, passing this manager.
        return AbstractProjectNode.isAMetadataFile(fileSystemEntry.getLocation().toFile(), fProjectManager);
    }

    /**
     * True only when the entry point manager has an entry point for the file and that entry point
     * is visible. No entry point, or a ProjectException, gives false.
     */
    public boolean hasShortcut(FileSystemEntry fileSystemEntry) {
        if (fileSystemEntry == null) {
            return false;
        }

        try {
            File file = fileSystemEntry.getLocation().toFile();
            EntryPoint anEnt = fProjectManager.getEntryPointManager().getEntryPoint(file);

            if (anEnt == null) {
                return false;
            }

            return anEnt.isVisible();
        } catch (ProjectException e) {
            return false;
        }
    }

}
