package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The Tab key of a text component with tab completion: asks the engine for the completions of
 * the word before the caret, inserts what they have in common and lists them
 * (TabCompletionView). The view reports back through this action: CLEANUP when it closes, NARROW
 * to complete again, or the index of the chosen completion.
 */
public class TabCompletionAction extends MJAbstractAction {
    private final TabCompletionInterface fTabCompInt;
    private TabCompletionView fView;
    private String[] fCompletions = null;
    private int fWordOffset = 0;

    public TabCompletionAction(TabCompletionInterface ti) {
        super("insert-tab");
        fTabCompInt = ti;
    }

    public void actionPerformed(ActionEvent e) {
        if (fView != null && e.getSource() == fView) {
            finished(e.getActionCommand());
            return;
        }
        if (!fTabCompInt.isTabCompletionEnabled() || fTabCompInt.isComposing()) {
            fTabCompInt.getDefaultInsertTabAction().actionPerformed(e);
            return;
        }
        complete(e);
    }

    private void complete(ActionEvent e) {
        fTabCompInt.tabCompletionStarted();
        JTextComponent c = fTabCompInt.getComponent();
        int dot = c.getCaretPosition();
        int start = fTabCompInt.getTabCompletionStartOffset();
        if (dot < start) {
            fTabCompInt.getDefaultInsertTabAction().actionPerformed(e);
            return;
        }
        String partial;
        try {
            partial = c.getDocument().getText(start, dot - start);
        } catch (BadLocationException ex) {
            Log.logException(ex);
            return;
        }
        int wordStart = partial.length();
        while (wordStart > 0 && isWordChar(partial.charAt(wordStart - 1))) {
            wordStart--;
        }
        if (wordStart == partial.length()) {
            // Nothing to complete: Tab inserts itself.
            fTabCompInt.getDefaultInsertTabAction().actionPerformed(e);
            return;
        }
        String word = partial.substring(wordStart);
        try {
            fCompletions = Matlab.mtFindAllTabCompletions(partial);
        } catch (Exception ex) {
            Log.logException(ex);
            fCompletions = null;
        }
        int num = fCompletions == null ? 0 : fCompletions.length;
        CWTabContext.setNumberOfMatches(num);
        CWTabContext.setFoundCompletion(num == 0 ? "" : commonPrefix(fCompletions).substring(
            Math.min(word.length(), commonPrefix(fCompletions).length())));

        fWordOffset = start + wordStart;
        if (fView == null) {
            fView = new TabCompletionView(fTabCompInt);
            fView.addTabFinishListener(this);
        }
        fView.setStartOffset(dot);
        fView.setWordOffset(fWordOffset);
        fView.showPopup(num == 0 ? null : fCompletions, dot);
    }

    /** The view closed, asks to narrow, or gives the index of the chosen completion. */
    private void finished(String command) {
        int code;
        try {
            code = Integer.parseInt(command);
        } catch (NumberFormatException ex) {
            return;
        }
        if (code == TabCompletionView.NARROW) {
            complete(new ActionEvent(fTabCompInt.getComponent(), ActionEvent.ACTION_PERFORMED, null));
        } else if (code >= 0 && fCompletions != null && code < fCompletions.length) {
            JTextComponent c = fTabCompInt.getComponent();
            int dot = c.getCaretPosition();
            try {
                c.getDocument().remove(fWordOffset, dot - fWordOffset);
                c.getDocument().insertString(fWordOffset, fCompletions[code], null);
            } catch (BadLocationException ex) {
                Log.logException(ex);
            }
        }
    }

    private static boolean isWordChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '/' || ch == '\\';
    }

    private static String commonPrefix(String[] strings) {
        String prefix = strings[0];
        for (int i = 1; i < strings.length; i++) {
            int n = 0;
            while (n < prefix.length() && n < strings[i].length() && prefix.charAt(n) == strings[i].charAt(n)) {
                n++;
            }
            prefix = prefix.substring(0, n);
        }
        return prefix;
    }
}
