/*
 * Wraps a ProjectReferenceManager, inheriting undoable add and remove of references from
 * UndoableFolderReferenceManager. It supplies the command text for those operations through the
 * two CommandInfo factories. The snapshot methods are passed straight to the delegate with no
 * command, so snapshot storage does not enter the undo history.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

/**
 * Undoable wrapper around a project reference manager
 */
public class UndoableProjectReferenceManager
    extends UndoableFolderReferenceManager<ProjectReference>
    implements ProjectReferenceManager
{

    /**
     * Kept with its ProjectReferenceManager type so that the snapshot calls, which the folder
     * reference type does not declare, can reach it.
     */
    private final ProjectReferenceManager fDelegate;

    public UndoableProjectReferenceManager(ProjectReferenceManager manager,
                                           Undoable undoable) {
        super(manager, undoable);
        fDelegate = manager;
    }

    @Override
    public void storeSnapshot(ProjectReference reference, ProjectSnapshot snap) throws ProjectException {
        // Stored directly on the delegate, so this change cannot be undone through the Undoable.
        fDelegate.storeSnapshot(reference, snap);
    }

    @Override
    public ProjectSnapshot getSnapshotFor(FolderReference fr) throws ProjectException {
        return fDelegate.getSnapshotFor(fr);
    }

    @Override
    public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager referencingProject) {
        return fDelegate.getSnapshotGenerator(referencingProject);
    }

    @Override
    public boolean hasSnapshotFor(FolderReference fr) throws ProjectException {
        return fDelegate.hasSnapshotFor(fr);
    }

    /**
     * Name and long name come from fixed resource keys. The description is computed on each
     * getDescription call from the captured collection, so later changes to that collection show
     * up in it.
     */
    protected CommandInfo getAddCommandInfo(final Collection<ProjectReference> references) {
        return new CommandInfo() {
            public String getName() {
                return SlProjectResources.getString("undo.command.reference.add");
            }

            public String getLongName() {
                return SlProjectResources.getString("undo.command.reference.add.long");
            }

            public Collection<String> getDescription() {
                return UndoableFolderReferenceManager.getEntryDescriptions(references);
            }
        };
    }

    /**
     * Same as the add case, with the remove resource keys.
     */
    protected CommandInfo getRemoveCommandInfo(final Collection<ProjectReference> references) {
        return new CommandInfo() {
            public String getName() {
                return SlProjectResources.getString("undo.command.reference.remove");
            }

            public String getLongName() {
                return SlProjectResources.getString("undo.command.reference.remove.long");
            }

            public Collection<String> getDescription() {
                return UndoableFolderReferenceManager.getEntryDescriptions(references);
            }
        };
    }

}
