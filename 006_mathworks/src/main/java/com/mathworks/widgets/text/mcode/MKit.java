package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWKit;

import javax.swing.Action;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;

/**
 * The kit of M code: the M lexer, syntax support and formatter, the M caret and editor UI (with
 * M-Lint), and "%" line comments.
 */
public abstract class MKit extends MWKit {

    public static final String M_MIME_TYPE = "text/m-MATLAB";

    static {
        Settings.addInitializer(new MSettingsInitializer(MKit.class));
    }

    public Syntax createSyntax(Document doc) {
        return new MSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new MSyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new MFormatter(this.getClass());
    }

    public Caret createCaret() {
        return new MCaret();
    }

    public EditorUI createEditorUI() {
        return new MEditorUI(isFollowingMLintPreference());
    }

    /**
     * Whether M-Lint messages follow the M-Lint preference (as in the editor) or are always off.
     */
    protected boolean isFollowingMLintPreference() {
        return false;
    }

    protected Action[] createActions() {
        Action[] mActions = {
            new MWCommentAction("% "),
            new MWUncommentAction("% ", "%"),
            new MBuildToolTipAction(),
            new MWrapCommentsAction()
        };
        return TextAction.augmentList(super.createActions(), mActions);
    }

    /** Whether the kit's panes fold M code; kits that show a fold side bar answer true. */
    protected boolean supportsCodeFolding() {
        return false;
    }

    /**
     * Builds the tool tip of the M code under the mouse.
     */
    public static class MBuildToolTipAction extends MWKit.MWBuildToolTipAction {
        public MBuildToolTipAction() {
            super();
        }
    }

    /**
     * Wraps the comment lines at the caret or in the selection to the comment width ("merge-comments").
     */
    public static class MWrapCommentsAction extends org.netbeans.editor.BaseAction {
        public MWrapCommentsAction() {
            super("merge-comments");
        }

        public void actionPerformed(java.awt.event.ActionEvent e, javax.swing.text.JTextComponent target) {
            com.mathworks.widgets.text.matlab.comment.CommentWrappingUtils.wrapComments(target);
        }
    }
}
