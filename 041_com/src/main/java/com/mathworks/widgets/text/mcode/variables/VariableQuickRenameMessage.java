/*
 * Supplies an editor message that stays up while the caret moves and carries a tooltip action.
 * Running that action finds the variable highlighting layer of the target text component and, only
 * when the layer is enabled, asks it to rename now.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.widgets.text.layer.DefaultEditorMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;

class VariableQuickRenameMessage extends DefaultEditorMessage {
    private final Action fRenameNowAction = new RenameNowAction();

    VariableQuickRenameMessage(final String text,
                               final int activateOffset,
                               final int offset,
                               final BaseDocument doc,
                               final Color color) {
        super(text, activateOffset, offset, doc, color, false);
    }

    @Override
    public boolean dismissOnCaretUpdate() {
        // Returning false keeps the message on screen as the caret moves, so its tooltip action
        // stays reachable while the user types.
        return false;
    }

    @Override
    public boolean hasTooltipAction() {
        return true;
    }

    @Override
    public Action getTooltipAction() {
        return fRenameNowAction;
    }

    private static class RenameNowAction extends BaseAction {
        RenameNowAction() {
            // The same string serves as the action's command name and as its NAME value.
            super("shift-insert-break");
            putValue(Action.NAME, "shift-insert-break");
        }

        @Override
        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            final VariableHighlightingLayer layer =
                VariableHighlightUtils.getVariableHighlightLayer(target);
            if (layer.isEnabled()) {
                layer.renameNow();
            }
        }
    }
}
