/*
 * Provides the shared add-reference action for the references tree. It is applicable and
 * performable for any selection, asks the subclass for a folder, and returns at once if none was
 * chosen. Otherwise it hands the stored manager and the folder to the subclass's addReference
 * inside a task submitted to ProjectExecutor. A ProjectException from that task is reported
 * through the view context rather than thrown, so performAction can return before the reference
 * has been added.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * An abstract base class for menu items that add references to the project.
 */
public abstract class AddReferenceMenuItem<U extends FolderReference, T extends FolderReferenceManager<U> & Unique>
                        implements HierarchicalNodeMenuItem<T, ProjectException> {
    
    /**
     * Passed unchanged to addReference on every action; the selection in performAction never
     * chooses a different manager.
     */
    private final FolderReferenceManager<U> fFolderReferenceManager;
    private final ViewContext fViewContext;

    protected AddReferenceMenuItem(FolderReferenceManager<U> folderReferenceManager, ViewContext views) {
        fFolderReferenceManager = folderReferenceManager;
        fViewContext = views;
    }
    
    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> currentSelection) {
        return true;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> currentSelection) {
        return true;
    }
    
    /**
     * True because the folder selection step opens a file chooser in AddFolderMenuItem, which is
     * Swing work.
     */
    @Override
    public boolean needsSwing() {
        return true;
    }
    
    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> targets)
            throws ProjectException {
        final File selectedProject = selectReferenceFolder();
        // Null means no folder was approved, so no task is submitted and the targets are ignored.
        if (selectedProject == null) {
            return;
        }
        
        // The selected targets play no part in what is added; only the chosen folder does. The
        // task is queued, so a caller cannot assume the reference exists when performAction
        // returns.
        ProjectExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    addReference(fFolderReferenceManager, selectedProject);
                } catch (ProjectException e) {
                    // Only ProjectException is caught and shown to the user; any other exception
                    // leaves call() and is left to the executor.
                    fViewContext.handle(e);
                }
                return null;
            }
        });
    }
    
    /**
     * Select a folder to be referenced by the project, or null if none was chosen.
     */
    protected abstract File selectReferenceFolder();
    
    /**
     * Performs the actual adding of referenceFolder through manager. It runs inside the executor
     * task, and a ProjectException thrown here is reported through the view context instead of
     * reaching the menu.
     */
    protected abstract void addReference(FolderReferenceManager<U> manager, File referenceFolder)
                                throws ProjectException;
}
