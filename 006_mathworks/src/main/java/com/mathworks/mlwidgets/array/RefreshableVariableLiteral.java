package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.datatransfer.VariableIdentifier;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Copy of a variable's part as the text that refers to it, for pasting into host code.
 */
public class RefreshableVariableLiteral {

    private RefreshableVariableLiteral() {
    }

    /**
     * Puts the identifier's expression (its variable's name where it has none) on the system
     * clipboard, then tells the listener that the copy is done.
     */
    public static void populateClipboardFromIdentifier(VariableIdentifier identifier, ChangeListener listener) {
        String text = identifier.getExpression() != null ? identifier.getExpression() : identifier.getVariable();
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        listener.stateChanged(new ChangeEvent(identifier));
    }
}
