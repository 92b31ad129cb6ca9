/*
 * Describes one document row by two Swing Position objects, so its bounds follow edits made
 * elsewhere in the document while comment sections are rewrapped. It offers the row's current
 * text, its length and a blank check. It also tests the token at the row's first offset for block
 * comment start or end markers.
 */
package com.mathworks.widgets.text.matlab.comment;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.matlab.MatlabTokenUtils;
import com.mathworks.widgets.text.mcode.MTokenContext;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.apache.commons.lang.StringUtils;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

// TODO: this sort of Line might be useful for other stuff. Consider moving to MatlabDocumentUtils?
class Line
{
    private final BaseDocument fDoc;
    private final Position fStart;
    private final Position fEnd;

    Line(BaseDocument doc, int lineOffset) throws BadLocationException
    {
        fDoc = doc;
        // lineOffset is a zero-based row index. It becomes the row's start offset, and the end is
        // that row's end, without the newline.
        int startPos = Utilities.getRowStartFromLineOffset(doc, lineOffset);
        fStart = doc.createPosition(startPos);
        fEnd = doc.createPosition(Utilities.getRowEnd(doc, startPos));
    }

    String getText()
    {
        try {
            return fDoc.getText(getStartPosition(), getEndPosition() - getStartPosition());
        } catch (BadLocationException e) {
            Log.logException(e);
            return "";
        }
    }

    int getStartPosition()
    {
        return fStart.getOffset();
    }

    int getEndPosition()
    {
        return fEnd.getOffset();
    }

    int getLength()
    {
        return getEndPosition() - getStartPosition();
    }

    boolean isBlockCommentStartOrEnd() throws BadLocationException
    {
        // Only the token at the row's first offset is examined.
        TokenID id = MatlabTokenUtils.getTokenID(fDoc, getStartPosition());
        return id == MTokenContext.BLKSTART || id == MTokenContext.BLKEND;
    }

    boolean isBlockCommentEnd() throws BadLocationException
    {
        return MatlabTokenUtils.getTokenID(fDoc, getStartPosition()) == MTokenContext.BLKEND;
    }

    boolean isBlank()
    {
        return StringUtils.isBlank(getText());
    }
}
