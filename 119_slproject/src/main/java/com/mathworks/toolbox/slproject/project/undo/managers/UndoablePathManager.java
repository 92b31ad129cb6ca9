/*
 * Supplies the display text for the add and remove commands that UndoableFolderReferenceManager
 * builds and runs for folder references. Each CommandInfo looks up its resource strings on every
 * call and describes the command by the absolute path of each reference it affects.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

/**
 * Undoable {@link FolderReferenceManager}.
 */
public class UndoablePathManager extends UndoableFolderReferenceManager<FolderReference>
{
    public UndoablePathManager(final FolderReferenceManager<FolderReference> delegateManager, final Undoable undoable)
    {
        super(delegateManager, undoable);
    }

    @Override
    protected CommandInfo getAddCommandInfo(final Collection<FolderReference> descriptors)
    {
        // The base command constructor calls getAddCommandInfo once per field, so three of these
        // objects are made for each add; each holds only the descriptors.
        return new CommandInfo() {
            @Override
            public String getName()
            {
                return SlProjectResources.getString("undo.command.path.add");
            }

            @Override
            public String getLongName()
            {
                return SlProjectResources.getString("undo.command.path.add.long");
            }

            @Override
            public Collection<String> getDescription()
            {
                // Example: adding two folders gives their two absolute paths, in the collection's
                // iteration order.
                return getEntryDescriptions(descriptors);
            }
        };
    }

    @Override
    protected CommandInfo getRemoveCommandInfo(final Collection<FolderReference> descriptors)
    {
        return new CommandInfo() {
            @Override
            public String getName()
            {
                return SlProjectResources.getString("undo.command.path.remove");
            }

            @Override
            public String getLongName()
            {
                return SlProjectResources.getString("undo.command.path.remove.long");
            }

            @Override
            public Collection<String> getDescription()
            {
                // Built the same way as the add descriptions, one absolute path per reference
                // removed.
                return getEntryDescriptions(descriptors);
            }
        };
    }
}
