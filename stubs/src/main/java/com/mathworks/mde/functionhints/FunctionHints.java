package com.mathworks.mde.functionhints;

import java.awt.Point;
import java.awt.event.KeyEvent;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/*
 * Stand-in for the host desktop's function hints (com.mathworks.mde.functionhints.FunctionHints, in no
 * part): the popup under the caret that names the function whose argument list is being typed. The
 * host fills it from its function catalog; this one names the call it finds in the statement. Called
 * members only.
 */
public final class FunctionHints {
    private static JWindow sPopup;

    private FunctionHints() {
    }

    /** The characters that open or refresh a hint: the start of an argument list and its separator. */
    public static boolean isTrigger(char c) {
        return c == '(' || c == ',';
    }

    public static boolean isOpenOrOpening() {
        return sPopup != null && sPopup.isVisible();
    }

    public static boolean isNavigation(int keyCode) {
        return keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_HOME
                || keyCode == KeyEvent.VK_END || keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE;
    }

    public static boolean isAction(int keyCode) {
        return keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_UP
                || keyCode == KeyEvent.VK_DOWN;
    }

    public static void openFunctionHints(final JTextComponent component, final String statement) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                openFunctionHintsSynchronously(component, statement);
            }
        });
    }

    public static void openFunctionHintsSynchronously(JTextComponent component, String statement) {
        String function = getOpenCall(statement);
        if (function == null || component == null || !component.isShowing()) {
            hidePopup();
            return;
        }
        if (sPopup == null) {
            sPopup = new JWindow(SwingUtilities.getWindowAncestor(component));
            JTextArea text = new JTextArea();
            text.setEditable(false);
            sPopup.getContentPane().add(text);
        }
        ((JTextArea) sPopup.getContentPane().getComponent(0)).setText(function + "(...)");
        sPopup.pack();
        try {
            java.awt.Rectangle caret = component.modelToView(component.getCaretPosition());
            Point p = new Point(caret.x, caret.y + caret.height);
            SwingUtilities.convertPointToScreen(p, component);
            sPopup.setLocation(p);
        } catch (BadLocationException e) {
            sPopup.setLocationRelativeTo(component);
        }
        sPopup.setVisible(true);
    }

    public static void hidePopup() {
        if (sPopup != null) {
            sPopup.setVisible(false);
        }
    }

    /** The name before the innermost argument list that the statement leaves open, or null. */
    static String getOpenCall(String statement) {
        if (statement == null) {
            return null;
        }
        int depth = 0;
        for (int i = statement.length() - 1; i >= 0; i--) {
            char c = statement.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                if (depth == 0) {
                    int end = i;
                    int start = end;
                    while (start > 0 && (Character.isLetterOrDigit(statement.charAt(start - 1))
                            || statement.charAt(start - 1) == '_' || statement.charAt(start - 1) == '.')) {
                        start--;
                    }
                    return start < end ? statement.substring(start, end) : null;
                }
                depth--;
            }
        }
        return null;
    }
}
