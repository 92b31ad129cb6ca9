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

    /** Selects from the bracket at the caret to its matching bracket. */
    public static class SelectionMatchBraceAction extends org.netbeans.editor.BaseAction {
        public SelectionMatchBraceAction() {
            super(selectionMatchBraceAction, MAGIC_POSITION_RESET);
        }

        public void actionPerformed(java.awt.event.ActionEvent evt, javax.swing.text.JTextComponent target) {
            javax.swing.text.Document doc = target.getDocument();
            int dot = target.getCaretPosition();
            try {
                int[] block = null;
                if (doc instanceof org.netbeans.editor.BaseDocument
                        && ((org.netbeans.editor.BaseDocument) doc).getSyntaxSupport() instanceof ExtSyntaxSupport) {
                    ExtSyntaxSupport sup = (ExtSyntaxSupport) ((org.netbeans.editor.BaseDocument) doc).getSyntaxSupport();
                    block = sup.findMatchingBlock(dot, false);
                    if (block == null && dot > 0) {
                        block = sup.findMatchingBlock(dot - 1, false);
                        dot--;
                    }
                }
                if (block == null) {
                    target.getToolkit().beep();
                    return;
                }
                int start = Math.min(dot, block[0]);
                int end = Math.max(dot + 1, block[1]);
                target.setCaretPosition(start);
                target.moveCaretPosition(end);
            } catch (javax.swing.text.BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    protected javax.swing.Action[] createActions() {
        return javax.swing.text.TextAction.augmentList(super.createActions(),
            new javax.swing.Action[] { new BuildToolTipAction(), new SelectionMatchBraceAction() });
    }

    public org.netbeans.editor.SyntaxSupport createSyntaxSupport(org.netbeans.editor.BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }

    public EditorUI createEditorUI() {
        return new ExtEditorUI();
    }
}
