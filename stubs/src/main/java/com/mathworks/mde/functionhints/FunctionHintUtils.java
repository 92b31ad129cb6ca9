package com.mathworks.mde.functionhints;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/*
 * Stand-in for the host desktop's com.mathworks.mde.functionhints.FunctionHintUtils (in no part): adds
 * the action that opens the function hints for the statement up to the caret to an editor's action
 * map. Called members only.
 */
public final class FunctionHintUtils {
    public static final String FUNCTION_HINTS_ACTION = "function-hints";

    private FunctionHintUtils() {
    }

    public static void addFunctionHintActions(ActionMap actionMap) {
        actionMap.put(FUNCTION_HINTS_ACTION, new AbstractAction(FUNCTION_HINTS_ACTION) {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof JTextComponent) {
                    JTextComponent text = (JTextComponent) e.getSource();
                    try {
                        FunctionHints.openFunctionHints(text, text.getText(0, text.getCaretPosition()));
                    } catch (BadLocationException ex) {
                        FunctionHints.hidePopup();
                    }
                }
            }
        });
    }
}
