package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class for undoable {@link FolderReferenceManager}s.
 */
public abstract class UndoableFolderReferenceManager<T extends FolderReference> extends FolderReferenceManagerDecorator<T>
{
    private final Undoable fUndoable;

    public UndoableFolderReferenceManager(final FolderReferenceManager<T> delegateManager,
                                          final Undoable undoable)
    {
        super(delegateManager);
        
        fUndoable = undoable;
    }

    @Override
    public void addReferences(final Collection<T> references) throws ProjectException
    {
        // Add and remove are each wrapped in a command and run through the Undoable, so each call
        // is one undo step.
        final ValidCommand addReferencesCommand = new AddReferencesCommand(references);
        fUndoable.execute(addReferencesCommand);
    }

    @Override
    public void removeReferences(final Collection<T> references) throws ProjectException
    {
        final ValidCommand removeReferencesCommand = new RemoveReferencesCommand(references);
        fUndoable.execute(removeReferencesCommand);
    }

    /**
     * @return {@link CommandInfo} for the add references command based on the given descriptors.
     */
    protected abstract CommandInfo getAddCommandInfo(final Collection<T> descriptors);

    /**
     * @return {@link CommandInfo} for the remove references command based on the given descriptors.
     */
    protected abstract CommandInfo getRemoveCommandInfo(final Collection<T> descriptors);

    /**
     * Inner, not static, so it can reach the subclass's getAddCommandInfo and
     * UndoableFolderReferenceManager.super.
     */
    private class AddReferencesCommand extends ValidCommand
    {
        private final Collection<T> fReferences;

        private AddReferencesCommand(final Collection<T> references)
        {
            // getAddCommandInfo is called three times, once for each part, so a subclass that
            // builds a new CommandInfo per call also rebuilds the description list each time.
            super(getAddCommandInfo(references).getName(),
                  getAddCommandInfo(references).getLongName(),
                  getAddCommandInfo(references).getDescription());

            // The caller's collection is stored as the same reference. Later changes to it change
            // what execute and undo act on.
            this.fReferences = references;
        }

        @Override
        public void execute() throws ProjectException
        {
            UndoableFolderReferenceManager.super.addReferences(fReferences);
        }

        @Override
        public void undo() throws ProjectException
        {
            // Undo removes the same references that execute added.
            UndoableFolderReferenceManager.super.removeReferences(fReferences);
        }
    }

    private class RemoveReferencesCommand extends ValidCommand
    {
        private final Collection<T> fReferences;

        /**
         * getRemoveCommandInfo is called once for each of the three parts, as in
         * AddReferencesCommand.
         */
        private RemoveReferencesCommand(final Collection<T> references)
        {
            super(getRemoveCommandInfo(references).getName(),
                  getRemoveCommandInfo(references).getLongName(),
                  getRemoveCommandInfo(references).getDescription());

            this.fReferences = references;
        }

        @Override
        public void execute() throws ProjectException
        {
            UndoableFolderReferenceManager.super.removeReferences(fReferences);
        }

        @Override
        public void undo() throws ProjectException
        {
            // Undo adds back the same references that execute removed.
            UndoableFolderReferenceManager.super.addReferences(fReferences);
        }
    }

    /**
     * Provides information about a command a user executed to add or remove a collection of
     * {@link FolderReference}s.
     */
    protected interface CommandInfo
    {
        /**
         * @return A short name for the command.
         */
        public String getName();

        /**
         * @return A long name for the command.
         */
        public String getLongName();

        /**
         * @return A collection of Strings descriptors of what was affected by this command.
         */
        public Collection<String> getDescription();
    }


    /**
     * Given a collection of {@link FolderReference} objects, it returns a collection of Strings
     * containing the absolute path of the location of each reference.
     * <p/>
     * This is useful for returning descriptions of add / remove commands.
     */
    protected static <T extends FolderReference> Collection<String> getEntryDescriptions(final Collection<T> references)
    {
        // One absolute path per reference, in the collection's iteration order. An empty
        // collection gives an empty list.
        Collection<String> descriptions = new ArrayList<String>();

        for (final FolderReference reference : references)
        {
            descriptions.add(reference.getLocation().getAbsolutePath());
        }

        return descriptions;
    }
}
