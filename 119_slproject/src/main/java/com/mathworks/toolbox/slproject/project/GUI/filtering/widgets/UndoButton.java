/*
 * Builds a square undo button for the given Undoable that is enabled only while the Undoable has
 * undo commands and calls undo() when pressed.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class UndoButton implements ComponentBuilder {
    private final MJButton fUndoViewButton =
            new MJButton(SlProjectIcons.getIcon("icon.back"));

    public UndoButton(final Undoable aUndoable) {
        fUndoViewButton.setName("slproject.view.undoButton");
        // The width is set to the preferred height so the button is square: a preferred height of
        // 22 gives 22 by 22.
        int width = fUndoViewButton.getPreferredSize().height;
        fUndoViewButton.setPreferredSize(new Dimension(width, width));
        // Stays disabled until the Undoable first notifies its listeners.
        fUndoViewButton.setEnabled(false);

        fUndoViewButton.setToolTipText(SlProjectResources.getString("filter.button.undo.tooltip"));

        aUndoable.addListener(() -> {
            // The state is read on the notifying thread, then applied on the EDT through
            // invokeLater.
            final boolean enableUndoButton = !aUndoable.getUndoCommands().isEmpty();
            SwingUtilities.invokeLater(() -> fUndoViewButton.setEnabled(enableUndoButton));
        });

        fUndoViewButton.addActionListener(aActionEvent -> {
            try {
                aUndoable.undo();
            } catch (ProjectException aE) {
                // Undo failures are only logged, so the user gets no dialog.
                ProjectExceptionHandler.logException(aE);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fUndoViewButton;
    }

}
