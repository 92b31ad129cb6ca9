/*
 * Wraps a label category so that creating, deleting and renaming labels each run as a command
 * through an Undoable instead of acting directly. Each command does its real work by calling the
 * decorator base's method through UndoableCategory.super, which skips these overrides, so running
 * a command records no second command. Create and rename commands define undo; delete is a
 * NullCommand subclass of which only execute and isExecutable are given here. Results such as the
 * created label are read back from the command after fUndoable.execute returns.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.NullCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class UndoableCategory extends CategoryDecorator
{
    /**
     * Receives every command built here; no change in this class runs except through it.
     */
    private final Undoable fUndoable;

    public UndoableCategory(final Category delegateCategory,
                            final Undoable undoable)
    {
        super(delegateCategory);

        fUndoable = undoable;
    }

    @Override
    public Label createLabel(final LabelDefinitionSet definitionSet) throws ProjectException
    {
        // The command keeps the created label in a field, so it can be returned here and deleted
        // again on undo.
        final CreateLabelCommand command = new CreateLabelCommand(definitionSet);
        fUndoable.execute(command);

        // Null if fUndoable.execute did not run the command's execute.
        return command.getLabel();
    }

    @Override
    public void deleteLabel(final Label label) throws ProjectException
    {
        // The display text names the label by category name plus label name, computed now while
        // the label still exists.
        NullCommand command = new NullCommand(SlProjectResources.getUndoString("undo.command.deleteLabel.description"), SlProjectResources.getString("label.labelDescription", label.getCategory().getName(), label.getName()), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableCategory.super.deleteLabel(label);
            }

            // Reports the delete command as executable.
            @Override
            public boolean isExecutable() { return true; }
        };
        fUndoable.execute(command);
    }

    @Override
    public void renameLabel(final Label label, final String newName) throws ProjectException
    {
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.renameLabel.description"), SlProjectResources.getUndoString("undo.command.moveDescription", SlProjectResources.getString("label.labelDescription", label.getCategory().getName(), label.getName()), SlProjectResources.getString("label.labelDescription", label.getCategory().getName(), newName)), null) {
            // Captured when the command is built, before the rename runs, so undo restores the
            // name the label had at call time.
            private String fOldName = label.getName();
            private String fNewName = newName;
            // The UUID is kept instead of the label object; execute and undo both look the label
            // up again, so each acts on whatever instance the category holds for that UUID at that
            // moment.
            private String fLabelUUID = label.getUUID();

            @Override
            public void execute() throws ProjectException {
                // Get reference to label for this command from category
                final Label label2rename = UndoableCategory.super.getLabelByUUID(fLabelUUID);

                UndoableCategory.super.renameLabel(label2rename, fNewName);
            }

            @Override
            public void undo() throws ProjectException {
                // Get reference to label for this command from category
                final Label label2rename = UndoableCategory.super.getLabelByUUID(fLabelUUID);

                UndoableCategory.super.renameLabel(label2rename, fOldName);
            }
        };
        fUndoable.execute(command);
    }

    /**
     * Public so callers can read getLabel, and inner so its super calls reach the enclosing
     * category's base methods. The label is null until execute runs, and each later execute
     * replaces it with a label newly created from the same definition set.
     */
    public class CreateLabelCommand extends ValidCommand
    {
        private LabelDefinitionSet fDefinitionSet;
        private Label fLabel;

        public CreateLabelCommand(final LabelDefinitionSet definitionSet)
        {
            super(SlProjectResources.getUndoString("undo.command.createLabel.description"), SlProjectResources.getString("label.labelDescription", UndoableCategory.super.getName(), definitionSet.getName()), null);

            fDefinitionSet = definitionSet;
        }

        public Label getLabel()
        {
            return fLabel;
        }

        @Override
        public void execute() throws ProjectException
        {
            fLabel = UndoableCategory.super.createLabel(fDefinitionSet);
        }

        @Override
        public void undo() throws ProjectException
        {
            UndoableCategory.super.deleteLabel(fLabel);
        }

        @Override
        public boolean isUndoable()
        {
            // A read-only label is reported as not undoable.
            return !fLabel.isReadOnly();
        }
    }
}
