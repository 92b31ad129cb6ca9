package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project;

import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.IOException;

/**
 * This class is responsible for delivering the file
 * list of entries that currently exist within the
 * project.
 */
public class ProjectFileSystem extends AbstractProjectFileSystem {

	/**
	 * Passed to every transaction, which uses it to find the parent for delete dialogs and to
	 * report project removal errors.
	 */
	private final ViewContext fViewContext;

    /**
     * Create a new instance of this class
     * @param pManager the {@link ProjectManager} currently in use
     * @param viewContext the relevant {@link ViewContext} instance
     */
    public ProjectFileSystem(
        final ProjectManager pManager,
        final ViewContext viewContext
    ) {
        // The default provider uses InProjectFilter. The three-argument form lets a caller pass
        // another provider, such as AllFileListProvider.
        this(pManager, viewContext, new ProjectFileListProvider(pManager));
    }

    /**
     * Create a new instance of this class
     * @param pManager the {@link ProjectManager} currently in use
     * @param viewContext the relevant {@link ViewContext} instance
     * @param provider the provider to be used for converting {@link FileLocation}
     *         instances into {@link FileList} objects.
     */
    public ProjectFileSystem(
        final ProjectManager pManager,
        final ViewContext viewContext,
        final FileListProvider provider
    ) {
        super(pManager, provider);
        fViewContext = viewContext;
    }

    @Override
    public FileSystemTransaction createTransaction() throws IOException {
        // Wraps the base transaction so that creating or deleting files also updates project
        // membership.
        return new ProjectFileSystemTransaction(super.createTransaction(), getProjectManager(), fViewContext);
    }
}
