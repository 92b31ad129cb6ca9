package com.mathworks.widgets.text;

import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Settings;
import org.netbeans.editor.ext.ExtKit;

/**
 * The base editor kit of every text language of the text widgets: its documents are
 * <code>PrintableDocument</code>s, its editor UI an <code>MWEditorUI</code> and its caret an
 * <code>MWCaret</code>. It adds to the library's actions the comment, uncomment, kill-line and
 * tab key actions, and gives the key bindings of the scheme chosen in the preferences.
 */
public class MWKit extends ExtKit {

    public static final String killLineAction = "kill-line";
    public static final String commentAction = "comment";
    public static final String uncommentAction = "uncomment";

    /**
     * An action of which every kit makes its own instance. Two such actions may stand for each
     * other (a menu item keeps the one it has) only when they are identical in what they do.
     */
    public interface InstancesNotEqual {
        boolean areIdentical(InstancesNotEqual other);
    }

    static {
        Settings.addInitializer(new MWSettingsInitializer());
    }

    /**
     * Whether the user may change this kit's settings; the languages' default kits say no.
     */
    public boolean isModifiable() {
        return true;
    }

    public Document createDefaultDocument() {
        return new PrintableDocument(this.getClass(), true);
    }

    public Caret createCaret() {
        return new MWCaret();
    }

    public EditorUI createEditorUI() {
        return new MWEditorUI();
    }

    protected Action[] createActions() {
        Action[] mwActions = {
            new MWCommentAction(null),
            new MWUncommentAction(null, null),
            new KillLineAction(),
            new TabKeyAction(),
            new MWBuildToolTipAction(),
            new MWBuildPopupMenuAction(),
            new MWDefaultKeyTypedAction()
        };
        return TextAction.augmentList(super.createActions(), mwActions);
    }

    /**
     * True when the kit's formatter indents as the user types.
     */
    public boolean supportSmartIndent() {
        return createFormatter() instanceof SmartFormatter;
    }

    /**
     * Whether moves of the caret are recorded for the jump list of the editor.
     */
    protected boolean supportsJumpNavigation() {
        return false;
    }

    /**
     * Brings the component to the front and gives it the focus. Returns true when done.
     */
    public boolean activateComponent(JTextComponent component) {
        if (component == null)
            return false;
        Window window = SwingUtilities.getWindowAncestor(component);
        if (window != null)
            window.toFront();
        component.requestFocus();
        return true;
    }

    /**
     * The key bindings of the scheme chosen in the preferences (Windows, Emacs or Mac, with the
     * Mac variants of the Windows and Emacs schemes on a Mac).
     */
    public KeyBinding[] getKeyBindings() {
        boolean mac = PlatformInfo.isMacintosh();
        switch (EditorPrefsAccessor.getKeyBindingScheme()) {
            case EditorPrefsAccessor.EMACS_KEYBINDINGS:
                return mac ? MWSettingsDefaults.getEmacsMacBindings() : MWSettingsDefaults.getEmacsBindings();
            case EditorPrefsAccessor.MAC_KEYBINDINGS:
                return MWSettingsDefaults.getMacBindings();
            default:
                return mac ? MWSettingsDefaults.getWindowsMacBindings() : MWSettingsDefaults.getWindowsBindings();
        }
    }

    /**
     * The selected text of the component, for a drag from it.
     */
    public static Transferable getTransferable(JTextComponent component, Object requester) {
        String selected = component.getSelectedText();
        return new StringSelection(selected == null ? "" : selected);
    }

    /**
     * Comments the lines of the selection, or the caret's line, with the kit's line comment
     * string. A kit with no line comment (null) has the action disabled.
     */
    public static class MWCommentAction extends BaseAction implements InstancesNotEqual {
        private final String fLineComment;

        public MWCommentAction(String lineComment) {
            super(commentAction);
            fLineComment = lineComment;
            setEnabled(lineComment != null);
        }

        public boolean areIdentical(InstancesNotEqual other) {
            return other instanceof MWCommentAction
                && equal(fLineComment, ((MWCommentAction) other).fLineComment);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || fLineComment == null || !target.isEditable())
                return;
            Document doc = target.getDocument();
            org.netbeans.editor.BaseDocument bdoc = org.netbeans.editor.Utilities.getDocument(target);
            if (bdoc != null)
                bdoc.atomicLock();
            try {
                int[] lines = selectedLines(target);
                for (int line = lines[1]; line >= lines[0]; line--) {
                    int start = doc.getDefaultRootElement().getElement(line).getStartOffset();
                    doc.insertString(start, fLineComment, null);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                if (bdoc != null)
                    bdoc.atomicUnlock();
            }
        }
    }

    /**
     * Removes the kit's line comment string from the start of the lines of the selection, or of
     * the caret's line; the short form (without its trailing space) is removed where the long
     * form is not there.
     */
    public static class MWUncommentAction extends BaseAction implements InstancesNotEqual {
        private final String fLineComment;
        private final String fShortLineComment;

        public MWUncommentAction(String lineComment, String shortLineComment) {
            super(uncommentAction);
            fLineComment = lineComment;
            fShortLineComment = shortLineComment;
            setEnabled(lineComment != null);
        }

        public boolean areIdentical(InstancesNotEqual other) {
            return other instanceof MWUncommentAction
                && equal(fLineComment, ((MWUncommentAction) other).fLineComment)
                && equal(fShortLineComment, ((MWUncommentAction) other).fShortLineComment);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || fLineComment == null || !target.isEditable())
                return;
            Document doc = target.getDocument();
            org.netbeans.editor.BaseDocument bdoc = org.netbeans.editor.Utilities.getDocument(target);
            if (bdoc != null)
                bdoc.atomicLock();
            try {
                int[] lines = selectedLines(target);
                for (int line = lines[1]; line >= lines[0]; line--) {
                    javax.swing.text.Element element = doc.getDefaultRootElement().getElement(line);
                    int start = element.getStartOffset();
                    String text = doc.getText(start, element.getEndOffset() - start);
                    int indent = 0;
                    while (indent < text.length() && (text.charAt(indent) == ' ' || text.charAt(indent) == '\t'))
                        indent++;
                    if (text.startsWith(fLineComment, indent))
                        doc.remove(start + indent, fLineComment.length());
                    else if (fShortLineComment != null && text.startsWith(fShortLineComment, indent))
                        doc.remove(start + indent, fShortLineComment.length());
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                if (bdoc != null)
                    bdoc.atomicUnlock();
            }
        }
    }

    /**
     * Deletes from the caret to the end of its line (the line end itself when the caret is there)
     * and puts the text on the clipboard. Kills that follow each other add to the clipboard's
     * text.
     */
    public static class KillLineAction extends BaseAction {
        private JTextComponent fLastTarget;
        private int fLastDot = -1;
        private final StringBuilder fKilled = new StringBuilder();

        public KillLineAction() {
            super(killLineAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable())
                return;
            Document doc = target.getDocument();
            int dot = target.getCaretPosition();
            try {
                javax.swing.text.Element line =
                    doc.getDefaultRootElement().getElement(doc.getDefaultRootElement().getElementIndex(dot));
                int end = Math.min(line.getEndOffset() - 1, doc.getLength());
                if (end == dot)
                    end = Math.min(dot + 1, doc.getLength());
                if (end <= dot)
                    return;
                String text = doc.getText(dot, end - dot);
                if (target != fLastTarget || dot != fLastDot)
                    fKilled.setLength(0);
                fKilled.append(text);
                doc.remove(dot, end - dot);
                target.getToolkit().getSystemClipboard().setContents(new StringSelection(fKilled.toString()), null);
                fLastTarget = target;
                fLastDot = target.getCaretPosition();
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }

        /**
         * Starts a new kill: the next kill replaces the clipboard's text.
         */
        public void resetAccumulation() {
            fKilled.setLength(0);
            fLastTarget = null;
            fLastDot = -1;
        }
    }

    /**
     * The action of the Tab key: inserts a tab (or the kit's indent), or shifts the selected lines.
     */
    public static class TabKeyAction extends BaseKit.InsertTabAction {
        public TabKeyAction() {
            super();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
        }
    }

    /**
     * Builds the context menu of a text pane: the pane's own menu, to which a kit's subclass adds
     * its items.
     */
    public static class MWBuildPopupMenuAction extends BaseAction {
        public MWBuildPopupMenuAction() {
            super("build-popup-menu");
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            org.netbeans.editor.ext.ExtEditorUI ui = org.netbeans.editor.ext.ExtUtilities.getExtEditorUI(target);
            if (ui != null)
                ui.setPopupMenu(buildPopupMenu(target));
        }

        protected javax.swing.JPopupMenu buildPopupMenu(JTextComponent target) {
            javax.swing.JPopupMenu menu = target instanceof STPBaseModelInterface
                    ? ((STPBaseModelInterface) target).getContextMenu() : null;
            return menu != null ? menu : new com.mathworks.mwswing.MJPopupMenu();
        }
    }

    /**
     * Builds the tool tip of the text under the mouse.
     */
    public static class MWBuildToolTipAction extends ExtKit.BuildToolTipAction {
        public MWBuildToolTipAction() {
            super();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
        }
    }

    /**
     * Types the text of a key event, reindenting the block the kit's formatter names for it; the
     * caret matches a typed delimiter.
     */
    public static class MWDefaultKeyTypedAction extends ExtKit.ExtDefaultKeyTypedAction {
        protected void insertString(org.netbeans.editor.BaseDocument doc, int dotPos, Caret caret, String str,
                boolean overwrite) throws BadLocationException {
            super.insertString(doc, dotPos, caret, str, overwrite);
            if (caret instanceof MWCaret)
                ((MWCaret) caret).doDelimiterMatch(str.charAt(str.length() - 1), dotPos + str.length() - 1);
        }
    }

    /**
     * Wraps the comment lines of the selection, or of the caret's line, to the comment width. A
     * kit whose language has no comment wrapping has the action disabled.
     */
    public static abstract class MWWrapCommentsAction extends BaseAction {
        public MWWrapCommentsAction(boolean enabled) {
            super("merge-comments");
            setEnabled(enabled);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The first and last line indices of the selection, or the caret's line twice. A selection
     * that ends at the start of a line does not take that line.
     */
    static int[] selectedLines(JTextComponent target) {
        Document doc = target.getDocument();
        int start = target.getSelectionStart();
        int end = target.getSelectionEnd();
        javax.swing.text.Element root = doc.getDefaultRootElement();
        int first = root.getElementIndex(start);
        int last = root.getElementIndex(end);
        if (end > start && last > first && root.getElement(last).getStartOffset() == end)
            last--;
        return new int[] { first, last };
    }
}
