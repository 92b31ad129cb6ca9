/*
 * Wraps a file label so that changing its data runs as a command through an Undoable, naming the
 * label's file as the affected path. The old data is captured when the command is built and set
 * back on undo, both through the decorator base via super, so no second command is recorded.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabelDecorator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;

public class UndoableFileLabel extends FileLabelDecorator
{
    private final Undoable fUndoable;

    public UndoableFileLabel(final FileLabel delegateFileLabel,
                             final Undoable undoable)
    {
        super(delegateFileLabel);

        fUndoable = undoable;
    }

    @Override
    public void setData(final Object data) throws ProjectException
    {
        final Collection<String> modifiedPaths = new ArrayList<String>();
        // The absolute path of the labelled file is the only affected path given to the command.
        modifiedPaths.add(getFile().getAbsolutePath());

        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.setData.description"), SlProjectResources.getString("label.labelDescription", getCategory().getName(), getName()), modifiedPaths) {
            // Read when the command is built, before execute; whatever it holds, null included, is
            // what undo sets back.
            private final Object fOldData = UndoableFileLabel.super.getData();
            
            @Override
            public void execute() throws ProjectException {
                UndoableFileLabel.super.setData(data);
            }

            @Override
            public void undo() throws ProjectException {
                UndoableFileLabel.super.setData(fOldData);
            }
        };
        fUndoable.execute(command);
    }
}
