package com.mathworks.widgets.text;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringUtils;
import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/**
 * Utilities for simple testing of STPs.
 */
public class STPTestUtilities {
    /**
     * Never read in this class, so changing it has no effect on the helpers below.
     */
    private static final boolean DEBUG = false;
    private STPTestUtilities() {}

    /**
     * Simulate a change to the indenting for M-code.
     * @param style indenting style to be used by any mcode STP
     */
    public static void setMIndentMode(IndentingStyle style) throws Exception {
        // The stored preference and EditorPreferences are both updated, so code reading either one
        // sees the same indenting style.
        setPrefValue("indenting-type", style.getInternalName());
        EditorPreferences.setIndentingStyle(MLanguage.INSTANCE, style);
    }

    /**
     * Simulate setting the tab character to be expanded to spaces in the STPs throughout an MLDE.
     * @param convertTabs true if tabs should be replaced with spaces.
     */
    public static void setTabExpandsToSpaces(boolean convertTabs) throws Exception {
        // Both stores are updated for the same reason as in setMIndentMode.
        setPrefValue("expand-tabs", convertTabs);
        EditorPreferences.setTabChangedToSpaces(convertTabs);
    }

    /**
     * Set the pref value via reflection-- this will do nothing and assert that it doesn't work if
     * there's been a change to STPPrefsManager that affects this.
     * @param key to use to retrieve the value
     * @param value to stash away
     * @throws Exception if something bad happened.
     */
    private static void setPrefValue(String key, Object value) throws Exception {
        // The method is found by name and by having two parameters, since it is private and cannot
        // be called directly. The first match found is invoked.
        for (Method m : STPPrefsManager.class.getDeclaredMethods()) {
            if (m.getName().equals("setPrefValue") && m.getParameterTypes().length == 2) {
                m.setAccessible(true);
                m.invoke(STPPrefsManager.getInstance(), key, value);
                return;
            }
        }
        // Reached only when no matching method exists. With assertions disabled the preference is
        // left unchanged and no error is raised.
        assert(false): "Didn't find private setPrefValue(String, Object) method";
    }

    /**
     * Delete all of the pane's text, setting the clean marker too.
     * @param c pane to clear
     * @throws BadLocationException on error
     */
    public static void deleteAll(SyntaxTextPane c) throws BadLocationException {
        c.delete(0, c.getLength());
        // Marking clean after the delete means the empty document counts as the unmodified state
        // for undo.
        c.setUndoCleanMarker();
    }

    /**
     * Fake typing a single letter, using the same code the default-typed EditorKit action does.
     * @param letter single character to type
     */
    public static void typeLetter(String letter, SyntaxTextPane c) {
        // Checked only when assertions are enabled. Otherwise only the letter travels as the
        // action command, and the action reads whatever string it is given.
        assert(letter.length() == 1 ): "Use typeWord for multiple letters";
        // Looking the action up from the kit runs the same code path as real keystrokes, including
        // any auto-indent or matching behaviour.
        BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName(BaseKit.defaultKeyTypedAction);
        command.actionPerformed(new ActionEvent(c,0,letter),c);
    }

    /**
     * Fake typing based on a string.
     * @param word string to type.
     */
    public static void typeWord(String word, SyntaxTextPane c) {
        char[] array = word.toCharArray();
        // Tab and newline go through their own actions so that smart indentation applies, as it
        // would when typing. An empty word performs no action.
        for (int index = 0; index != array.length; index++) {
            String letter = String.valueOf(array[index]);
            if (letter.equals("\t")) {
                typeTab(c);
            } else if (letter.equals("\n")) {
                typeNewline(c);
            } else {
                typeLetter(letter, c);
            }
        }
    }

    /**
     * Simulate a tab (smart) indent.
     * @param c component
     */
    public static void typeTab(SyntaxTextPane c) {
        BaseAction tabCommand = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName(BaseKit.insertTabAction);
        tabCommand.actionPerformed(new ActionEvent(c,0,"\t"),c);
    }

    /**
     * Simulate a shift-tab (dedent)
     * @param c component
     */
    public static void typeShiftTab(SyntaxTextPane c) {
        BaseAction shiftTabCommand = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("shift-tab-pressed");
        shiftTabCommand.actionPerformed(new ActionEvent(c,0,"\t"),c);
    }

    /**
     * Simulate inserting a newline with indent.
     * @param c component
     */
    public static void typeNewline(SyntaxTextPane c) {
        BaseAction enterCommand = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("insert-break");
        enterCommand.actionPerformed(new ActionEvent(c,0,""),c);
    }

    /**
     * Simulate inserting a newline without indent.
     * @param c component
     */
    public static void typeShiftNewline(SyntaxTextPane c) {
        BaseAction enterCommand = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("shift-insert-break");
        enterCommand.actionPerformed(new ActionEvent(c,0,""),c);
    }

    /**
     * Select the line on which the dot (caret) is located.
     * @param c text component
     * @throws BadLocationException should not happen, would indicate internal error.
     */
    public static void selectLine(SyntaxTextPane c) throws BadLocationException {
        // moveDot keeps the mark in place. The selection therefore runs from the caret's prior
        // position to the end of its line, not from the line start.
        final int dot = c.getCaret().getDot();
        final int line = c.getLineFromPos(dot);
        final int end = c.getLineEnd(line);
        c.getCaret().moveDot(end);
    }

    public static void undo(SyntaxTextPane c) {
        c.getUndoAction().actionPerformed(new ActionEvent(c, 0, ""));
    }

    public static void redo(SyntaxTextPane c) {
        c.getRedoAction().actionPerformed(new ActionEvent(c, 0, ""));
    }

    public static void cut(SyntaxTextPane c) {
        c.getCutAction().actionPerformed(new ActionEvent(c, 0, ""));
    }

    public static void copy(SyntaxTextPane c) {
        c.getCopyAction().actionPerformed(new ActionEvent(c, 0, ""));
    }

    public static void paste(SyntaxTextPane c) {
        c.getPasteAction().actionPerformed(new ActionEvent(c, 0, ""));
    }

    public static void deleteNext(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName(BaseKit.deleteNextCharAction);
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    public static void deletePrevious(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("delete-previous");
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    public static void comment(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("comment");
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    public static void uncomment(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("uncomment");
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    public static void indent(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("shift-line-right");
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    public static void unindent(SyntaxTextPane c) {
        final BaseAction command = (BaseAction)((BaseKit)c.getEditorKit()).getActionByName("shift-line-left");
        command.actionPerformed(new ActionEvent(c, 0, ""), c);
    }

    /**
     * Get the whitespace string that constitutes a shift-width for this document.
     * @param doc STP model
     * @return string of spaces as wide as the document shift width
     */
    public static String getShiftString(BaseDocument doc) {
        // A shift width of 4 gives "    ". The result is always spaces, even when the document
        // uses tabs.
        return StringUtils.repeat(" ", doc.getShiftWidth());
    }
}
