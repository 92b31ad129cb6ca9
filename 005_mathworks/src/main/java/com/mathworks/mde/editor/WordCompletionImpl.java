/*
 * Supplies tab completion with the text pane of whichever editor view is active at call time,
 * since every method looks that pane up afresh through getSyntaxTextPane. Completion starts at the
 * beginning of the caret's line, key events are forwarded to the pane, and the scroll pane is
 * found by walking up from the active text component. Completion is always reported as enabled,
 * and no default insert-tab action is supplied.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPInterface;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

class WordCompletionImpl implements TabCompletionInterface
{
    static Class scrollPaneClass;

    /**
     * Returns the offset of the first character on the caret's line; if the line lookup throws
     * BadLocationException, the error is logged and the caret offset is returned, so completion
     * starts at the caret.
     */
    public int getTabCompletionStartOffset() {
        int currentOffset = getSyntaxTextPane().getCaretPosition();
        try {
            final int line = getSyntaxTextPane().getLineFromPos(currentOffset);
            return getSyntaxTextPane().getLineStart(line);
        } catch (BadLocationException e) {
            Log.logException(e);
            return currentOffset;
        }
    }

    public void tabCompletionStarted() {
        //DO NOTHING
    }

    public boolean isComposing() {
        return getSyntaxTextPane().isComposing();
    }

    public JTextComponent getComponent() {
        return getSyntaxTextPane().getActiveTextComponent();
    }

    public JScrollPane getScrollPane() {
        Class scrollPaneClassLocal;
        // The JScrollPane class is loaded by name on first use and cached in the static field for
        // later calls; getAncestorOfClass returns null when the component has no scroll pane
        // ancestor.
        if (scrollPaneClass == null) {
            scrollPaneClassLocal = classForName("javax.swing.JScrollPane");
            scrollPaneClass = scrollPaneClassLocal;
        } else {
            scrollPaneClassLocal = scrollPaneClass;
        }
        return (JScrollPane)SwingUtilities.getAncestorOfClass(scrollPaneClassLocal, getComponent());
    }

    public ActionListener getDefaultInsertTabAction() {
        return null;
    }

    /**
     * The cast requires the active pane to be an EditorSTPMultiView; any other STPInterface
     * implementation fails with ClassCastException.
     */
    public void processKey(KeyEvent keyEvent) {
        ((EditorSTPMultiView)getSyntaxTextPane()).processKeyEvent(keyEvent);
    }

    public boolean isTabCompletionEnabled() {
        return true;
    }

    private static STPInterface getSyntaxTextPane() {
        return EditorViewContainer.getActiveEditorView().getSyntaxTextPane();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError so callers need not handle the checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cfe) {
            throw new NoClassDefFoundError(cfe.getMessage());
        }
    }
}
