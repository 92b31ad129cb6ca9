package org.netbeans.editor.ext;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;

/** Stands in for the early NetBeans editor library's ExtKit: a kit whose editor UI is an ExtEditorUI. */
public class ExtKit extends BaseKit {
    public static final String gotoAction = "goto";
    public static final String findAction = "find";
    public static final String replaceAction = "replace";
    public static final String showPopupMenuAction = "show-popup-menu";
    public static final String commentAction = "comment";
    public static final String uncommentAction = "uncomment";
    public static final String matchBraceAction = "match-brace";
    public static final String selectionMatchBraceAction = "selection-match-brace";
    public static final String completionShowAction = "completion-show";
    public static final String escapeAction = "escape";

    public ExtKit() {
    }

    /** Whether the kit's setting "code-folding-enable" is on. */
    public boolean isCodeFoldingEnabled() {
        return Boolean.TRUE.equals(org.netbeans.editor.Settings.getValue(getClass(), "code-folding-enable"));
    }

    /** Types the text of a key event, then reindents the block the kit's ExtFormatter names for it. */
    public static class ExtDefaultKeyTypedAction extends org.netbeans.editor.BaseKit.DefaultKeyTypedAction {
        protected void checkIndentHotChars(javax.swing.text.JTextComponent target, String typedText) {
            org.netbeans.editor.BaseDocument doc = org.netbeans.editor.Utilities.getDocument(target);
            if (doc == null || !(doc.getFormatter() instanceof ExtFormatter)) return;
            ExtFormatter f = (ExtFormatter) doc.getFormatter();
            int[] block = f.getReformatBlock(target, typedText);
            if (block == null) return;
            try {
                f.reformat(doc, block[0], block[1], true);
            } catch (javax.swing.text.BadLocationException | java.io.IOException e) {
                // the block moved on; typing goes on without reindenting
            }
        }
    }

    /** Builds the tooltip text for the mouse position (none here: subclasses add theirs). */
    public static class BuildToolTipAction extends org.netbeans.editor.BaseAction {
        public BuildToolTipAction() {
            super("build-tool-tip", NO_RECORDING);
        }

        public void actionPerformed(java.awt.event.ActionEvent evt, javax.swing.text.JTextComponent target) {
            if (target != null) {
                ExtEditorUI ui = ExtUtilities.getExtEditorUI(target);
                if (ui != null) ui.getToolTipSupport().setToolTipText(null);
            }
        }
    }

    protected javax.swing.Action[] createActions() {
        return javax.swing.text.TextAction.augmentList(super.createActions(),
            new javax.swing.Action[] { new ExtDefaultKeyTypedAction(), new BuildToolTipAction(), new SelectionMatchBraceAction() });
    }

    /** Selects from the caret to the bracket that matches the one beside it. */
    public static class SelectionMatchBraceAction extends org.netbeans.editor.BaseAction {
        public SelectionMatchBraceAction() {
            super(selectionMatchBraceAction);
        }

        public void actionPerformed(java.awt.event.ActionEvent evt, javax.swing.text.JTextComponent target) {
            org.netbeans.editor.BaseDocument doc = org.netbeans.editor.Utilities.getDocument(target);
            if (doc == null || !(doc.getSyntaxSupport() instanceof ExtSyntaxSupport)) return;
            try {
                int dot = target.getCaretPosition();
                int[] block = ((ExtSyntaxSupport) doc.getSyntaxSupport()).findMatchingBlock(dot, false);
                if (block == null) {
                    target.getToolkit().beep();
                } else if (block[0] < dot) {
                    target.setCaretPosition(dot);
                    target.moveCaretPosition(block[0]);
                } else {
                    target.setCaretPosition(dot);
                    target.moveCaretPosition(block[1]);
                }
            } catch (javax.swing.text.BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    public org.netbeans.editor.SyntaxSupport createSyntaxSupport(org.netbeans.editor.BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }

    public EditorUI createEditorUI() {
        return new ExtEditorUI();
    }
}
