package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.netbeans.editor.BaseKit;

/**
 * The editor view's text operations on any syntax text pane: going to a line or range, inserting text,
 * smart indenting, the final newline, the function popup and scrolling found text out from behind the
 * find dialog.
 */
public final class EditorViewUtils {

    private static final String FUNCTION_MARKER = "function";

    private EditorViewUtils() {
    }

    /** Selects the one-based line and centers it; highlights it when asked. */
    public static void goToLine(STPInterface pane, int lineNumber, boolean highlightLine) {
        SyntaxTextPaneBase stp = (SyntaxTextPaneBase) pane;
        try {
            int line = Math.max(1, Math.min(lineNumber, stp.getNumLines())) - 1;
            int start = stp.getLineStart(line);
            stp.selectAndCenter(start, start);
            if (highlightLine) {
                pane.setHighlightedLines(new int[]{line + 1});
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    public static void goToPositionAndHighlight(STPInterface pane, int startPosition, int endPosition) {
        ((SyntaxTextPaneBase) pane).selectAndCenter(startPosition, endPosition);
    }

    public static void insertAtCaret(SyntaxTextPane pane, String text) {
        pane.replaceSelection(text);
    }

    public static void insertAndSmartIndentAtCaret(SyntaxTextPane pane, String text) {
        int start = pane.getSelectionStart();
        pane.replaceSelection(text);
        try {
            Position end = pane.getDocument().createPosition(start + text.length());
            smartIndentRange(pane, start, end.getOffset());
            pane.setCaretPosition(Math.min(end.getOffset(), pane.getDocument().getLength()));
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    public static void insertAndSmartIndent(SyntaxTextPane pane, String text, int position) {
        try {
            pane.insert(position, text);
            smartIndentRange(pane, position, position + text.length());
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /** Smart indents the whole text and keeps the selection around the same code. */
    public static void smartIndent(SyntaxTextPane pane) {
        try {
            Position dot = pane.getDocument().createPosition(pane.getCaret().getDot());
            Position mark = pane.getDocument().createPosition(pane.getCaret().getMark());
            smartIndentRange(pane, 0, pane.getDocument().getLength());
            pane.getCaret().setDot(mark.getOffset());
            pane.getCaret().moveDot(dot.getOffset());
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static void smartIndentRange(SyntaxTextPane pane, int start, int end) {
        EditorKit kit = pane.getEditorKit();
        if (kit instanceof BaseKit) {
            pane.select(start, end);
            ((BaseKit) kit).getActionByName("format").actionPerformed(
                    new ActionEvent(pane.getActiveTextComponent(), 0, null));
        }
    }

    /** Adds a line break at the end of a text that does not end with one. */
    public static void addEndOfFileNewLineIfNecessary(SyntaxTextPane pane) {
        try {
            int length = pane.getDocument().getLength();
            if (length > 0 && !"\n".equals(pane.getDocument().getText(length - 1, 1))) {
                pane.getDocument().insertString(length, "\n", null);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /** Scrolls the selection into view, out from behind the window (the find dialog). */
    public static void scrollTextAvoidingWindow(final SyntaxTextPane pane, final Window window) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SyntaxTextPaneUtilities.scrollSelToView(pane, window.getBounds());
            }
        });
    }

    /**
     * One entry per function the editor's text declares (a line that starts with the function
     * keyword), in the order of the text; one entry that names no function when there is none.
     */
    public static PopupAction[] createFunctionPopupActions(Editor editor) {
        List<PopupAction> actions = new ArrayList<PopupAction>();
        String[] lines = editor.getText().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String name = getFunctionName(lines[i]);
            if (name != null) {
                actions.add(new PopupAction(name, i, editor));
            }
        }
        if (actions.isEmpty()) {
            actions.add(new PopupAction(EditorUtils.lookup("menuitem.Nofunctionsfound"), 0, null));
        }
        return actions.toArray(new PopupAction[actions.size()]);
    }

    /** The declared name of a function line ("function [a, b] = foo(x)" gives foo), or null. */
    static String getFunctionName(String line) {
        String text = line.trim();
        if (!text.startsWith(FUNCTION_MARKER + " ") && !text.startsWith(FUNCTION_MARKER + "[")) {
            return null;
        }
        int start = text.indexOf('=');
        int paren = text.indexOf('(');
        int comment = text.indexOf('%');
        start = (start != -1 && (paren == -1 || start < paren) && (comment == -1 || start < comment))
                ? start + 1 : FUNCTION_MARKER.length();
        while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
                || text.charAt(end) == '.')) {
            end++;
        }
        return end > start ? text.substring(start, end) : null;
    }
}
