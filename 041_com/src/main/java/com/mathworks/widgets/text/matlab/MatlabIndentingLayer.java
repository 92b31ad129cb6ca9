/*
 * Indents MATLAB source lines through a NetBeans format layer. A subclass supplies a
 * MatlabFormatSupport for each FormatWriter, and format works from that support's start position.
 * In indent-only mode it indents just that line; otherwise it walks line by line until no further
 * line can be found. Each line is passed to indentLine with a caret offset: the writer's offset
 * for the first line, then the row start of each following line. Lines inside a block comment are
 * skipped, and an IllegalStateException raised during the pass is logged instead of thrown.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

public abstract class MatlabIndentingLayer extends AbstractFormatLayer {

    protected MatlabIndentingLayer(final String name) {
        super(name);
    }

    /**
     * Called once per format call, and the returned support is used for every position lookup and
     * indent in that pass.
     */
    protected abstract MatlabFormatSupport createFormatSupport(final FormatWriter fw);

    public final void format(final FormatWriter fw) {
        try {
            final MatlabFormatSupport fs = createFormatSupport(fw);

            FormatTokenPosition startPos = fs.getFormatStartPosition();

            int currCaretOffset = fw.getOffset();

            if (fs.isIndentOnly()) {
                // A null token cannot be checked for a block comment, so that line is still
                // indented.
                if ((startPos.getToken() == null) || !fs.isInsideBlockComment(startPos.getToken())) {
                    fs.indentLine(startPos, currCaretOffset);
                }
            } else {
                try {
                    // lineOffset is the zero-based line index of the caret; it is kept in step
                    // with startPos so the next row start can be recomputed.
                    int lineOffset = Utilities.getLineOffset((BaseDocument) fw.getDocument(),
                            currCaretOffset);

                    while (startPos != null) {
                        if ((startPos.getToken() == null)
                                || !fs.isInsideBlockComment(startPos.getToken())) {
                            fs.indentLine(startPos, currCaretOffset);
                        }

                        // Go to the end of line
                        FormatTokenPosition endPos = fs.findLineEnd(startPos);
                        if (endPos == null || endPos.getToken() == null) {
                            break;
                        }

                        FormatTokenPosition nxtPos = fs.getNextPosition(endPos, Position.Bias.Forward);
                        // The loop ends when getNextPosition returns null, returns the same
                        // position, or returns a position without a token.
                        if (nxtPos != endPos && nxtPos != null && nxtPos.getToken() != null) {
                            lineOffset++;
                            // The first non-whitespace position of the next line is preferred; a
                            // line with only whitespace falls back to its line start.
                            FormatTokenPosition pos = fs.findLineFirstNonWhitespace(nxtPos);
                            if (pos != null) {
                                startPos = pos;
                            } else {
                                startPos = fs.findLineStart(nxtPos);
                            }

                            currCaretOffset = Utilities.getRowStartFromLineOffset(
                                    (BaseDocument) fw.getDocument(), lineOffset);
                        } else {
                            break;
                        }
                    }
                } catch (BadLocationException ble) {
                    // Ignored; indenting stops here.
                }
            }
        } catch (IllegalStateException ise) {
            Log.logException(ise);
        }
    }
}
