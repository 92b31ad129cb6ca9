/*
 * Wraps an entry point manager so that setting and removing entry points and creating, renaming
 * and deleting entry point groups each run as a command through an Undoable. Before building a
 * command, each method that needs earlier state takes a snapshot of it: the existing definition
 * for a file, or the group's current name found by UUID. The command's execute and undo then call
 * the decorator base through UndoableEntryPointManager.super, skipping these overrides so no extra
 * command is recorded. Snapshots are taken once, at call time, and reused by every later undo.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Undoable {@link EntryPointManager}.
 */
public class UndoableEntryPointManager extends EntryPointManagerDecorator
{
    /**
     * Receives every command built by this manager.
     */
    private final Undoable fUndoable;

    public UndoableEntryPointManager(final EntryPointManager delegateManager, final Undoable undoable)
    {
        super(delegateManager);

        fUndoable = undoable;
    }

    @Override
    public void setEntryPoint(final EntryPoint entryPoint) throws ProjectException
    {
        // Read before the command exists, so the snapshot shows the state before execute; null
        // means the file had no entry point.
        final EntryPointDefinition oldDefinition = getOldDefinition(entryPoint.getFile());
        // The long name is the file's name, and no affected-path list is given.
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.setShortcut.description"), entryPoint.getFile().getName(), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableEntryPointManager.super.setEntryPoint(entryPoint);
            }

            @Override
            public void undo() throws ProjectException {
                // With no earlier entry point, undo removes the one execute added; otherwise it
                // sets the earlier definition back over the new one.
                if(oldDefinition == null)
                    UndoableEntryPointManager.super.removeEntryPoint(entryPoint.getFile());
                else
                    UndoableEntryPointManager.super.setEntryPoint(oldDefinition);
            }
        };
        fUndoable.execute(command);
    }

    @Override
    public void removeEntryPoint(final File file) throws ProjectException
    {
        // The snapshot is taken before removal so undo has a definition to restore.
        final EntryPointDefinition oldDefinition = getOldDefinition(file);
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.removeShortcut.description"), file.getName(), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableEntryPointManager.super.removeEntryPoint(file);
            }

            @Override
            public void undo() throws ProjectException {
                // If the file had no entry point when remove was called, undo does nothing.
                if (oldDefinition != null)
                    UndoableEntryPointManager.super.setEntryPoint(oldDefinition);
            }
        };
        fUndoable.execute(command);
    }
    
    /**
     * Gets the {@link EntryPoint} for an associated {@link File} as an 
     * {@link EntryPointDefinition}.
     * 
     * @param file The file we want to know about.
     * @return The definition of the equivalent {@link EntryPoint}. Returns null if there is
     * no pre-existing {@link EntryPoint} associated with the file.
     */
    private EntryPointDefinition getOldDefinition(final File file) throws ProjectException
    {
        // Builds a file lookup table from all current entry points on every call, read through the
        // base getEntryPoints, so the cost grows with the number of entry points.
        EntryPoint oldEntry = EntryPointUtils.createEntryPointFileLut(super.getEntryPoints()).get(file);
        if (oldEntry == null)
            return null;
        // Returned as a new definition object built from the existing entry point.
        return new EntryPointDefinition(oldEntry);
    }

    @Override
    public void renameEntryPointGroup(final EntryPointGroup entryPointGroup, final String name) throws ProjectException
    {
        // Example: if the caller passes a group with UUID u1 and name Old while the manager now
        // holds u1 named Renamed, oldName is Renamed, so undo restores the name that was actually
        // in place.
        final String oldName = getCurrentName(entryPointGroup);
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.renameShortcutGroup.description"), SlProjectResources.getUndoString("undo.command.moveDescription", oldName, name), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableEntryPointManager.super.renameEntryPointGroup(entryPointGroup, name);
            }

            @Override
            public void undo() throws ProjectException {
                // The group object passed in is reused on undo to rename back to the snapshot
                // name.
                UndoableEntryPointManager.super.renameEntryPointGroup(entryPointGroup, oldName);
            }
        };
        fUndoable.execute(command);
    }

    @Override
    public void createEntryPointGroup(final EntryPointGroupDefinition definition) throws ProjectException
    {
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.createEntryPointGroup.description"), definition.getName(), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableEntryPointManager.super.createEntryPointGroup(definition);
            }

            @Override
            public void undo() throws ProjectException {
                // Undo deletes using the same definition that created the group.
                UndoableEntryPointManager.super.deleteEntryPointGroup(definition);
            }
        };
        fUndoable.execute(command);
    }

    /*
     * Gets current {@link EntryPointGroup} name from managed entry points based on UUID from
     * provided group.
     * 
     * @param entryPointGroup Used to extract UUID from which to retrieve current group name.
     * @return The matched group name from the managed entry points, or {@link
     * EntryPointGroup#getName} from provided {@link EntryPointGroup} if no match found.
     */
    private String getCurrentName(final EntryPointGroup entryPointGroup) throws ProjectException
    {
        final String uuid = entryPointGroup.getUUID();

        // Linear scan of the managed groups, matching on UUID.
        for (final EntryPointGroup group : getEntryPointGroups()) {
            if (uuid.equals(group.getUUID()))
                return group.getName();
        }

        // Falls back to the passed group's own name when no managed group has its UUID.
        return entryPointGroup.getName();
    }

    @Override
    public void deleteEntryPointGroup(final EntryPointGroup group) throws ProjectException
    {
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.createEntryPointGroup.description", group.getName()), null, null) {
            @Override
            public void execute() throws ProjectException {
                UndoableEntryPointManager.super.deleteEntryPointGroup(group);
            }

            @Override
            public void undo() throws ProjectException {
                // The definition is built from the group object when undo runs, not when delete
                // was called, so it reflects that object's state at undo time.
                UndoableEntryPointManager.super.createEntryPointGroup(new EntryPointGroupDefinition(group));
            }
        };
        fUndoable.execute(command);
    }
    
}
