/*
 * Supplies the MATLAB editing actions on top of the base kit: commenting and uncommenting with the
 * percent marker, key-typed handling, and comment wrapping. TextAction.augmentList gives the
 * second list precedence by action name, so these actions replace any inherited actions with the
 * same name. Typed text is inserted first, and the line holding the caret is then passed to
 * comment auto-wrapping. When the document's formatter is an ExtFormatter, the block it returns is
 * widened to whole rows and reformatted.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.matlab.comment.CommentWrappingUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatter;

public abstract class MatlabEditorKit extends MWKit
{
    protected Action[] createActions()
    {
        Action[] matlabActions = new Action[] {
                new MWKit.MWCommentAction("% "),
                new MWKit.MWUncommentAction("% ", "%"),
                new MDefaultKeyTypedAction(),
                new MatlabWrapCommentsAction()
        };
        return TextAction.augmentList(super.createActions(), matlabActions);
    }

    // --------------------------------------------------------- Public Classes ---------------------------------------------------------

    public static class MatlabWrapCommentsAction extends MWKit.MWWrapCommentsAction
    {
        public MatlabWrapCommentsAction()
        {
            super(true);
        }

        public void actionPerformed(final ActionEvent e, final JTextComponent target)
        {
            // The event is not used; all wrapping is delegated to CommentWrappingUtils on the
            // target component.
            CommentWrappingUtils.wrapComments(target);
        }
    }

    public static class MDefaultKeyTypedAction extends MWKit.MWDefaultKeyTypedAction
    {
        @Override
        protected void insertString(final BaseDocument doc, final int dotPos, 
                                    final Caret caret, final String str, final boolean overwrite) 
                throws BadLocationException 
        {
        	 super.insertString(doc, dotPos, caret, str, overwrite);
        	 // Runs after the insertion, so caret.getDot() is already past the typed text and the
        	 // wrap sees the line as it now reads.
        	 CommentWrappingUtils.autoWrapCommentLine(doc, caret.getDot());
        }
        
        /**
         * Replaces the inherited hot-character reindent with one that reformats whole rows.
         */
        protected void checkIndentHotChars(final JTextComponent target, final String typedText)
        {
            final BaseDocument document = Utilities.getDocument(target);
            if (document != null) {
                final Formatter formatter = document.getFormatter();
                if (formatter instanceof ExtFormatter) {
                    final ExtFormatter extFormatter = (ExtFormatter)formatter;
                    // A null block means the formatter found nothing to reformat for this text,
                    // and the document is left alone.
                    final int[] reformatBlock = extFormatter.getReformatBlock(target, typedText);
                    
                    if (reformatBlock != null) {
                        try {
                            // The block array is overwritten in place so that it covers entire
                            // rows, from the start of the first row to the end of the last.
                            reformatBlock[0] = Utilities.getRowStart(document, reformatBlock[0]);
                            reformatBlock[1] = Utilities.getRowEnd(document, reformatBlock[1]);
                            // Both ends are on the same line exactly when the block is a single
                            // row; that flag is passed as the last argument to reformat.
                            final boolean reformattingOneLine = Utilities.getLineOffset(document, reformatBlock[0]) 
                                == Utilities.getLineOffset(document, reformatBlock[1]);
                            extFormatter.reformat(document, reformatBlock[0], reformatBlock[1], reformattingOneLine);
                        } catch (BadLocationException e) {
                            // Failures are only logged, so typing continues even when the reindent
                            // fails.
                            Log.logException(e);
                        } catch (IOException ioe) {
                            Log.logException(ioe);
                        }
                    }
                }
            }
        }
    }
}
