/*
 * Strips trailing whitespace from every line during a formatting pass, using a format support that
 * subclasses supply and that format casts to MatlabFormatSupport. Lines that hold only whitespace
 * are skipped, not emptied. Nothing changes when the support is in indent-only mode.
 */
package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Strips trailing whitespace from all lines in a document.
 *
 */
public abstract class AbstractStripEndWhitespaceLayer extends AbstractFormatLayer
{
    protected AbstractStripEndWhitespaceLayer(String name)
    {
        super(name);
    }

    @Override
    protected abstract FormatSupport createFormatSupport(FormatWriter formatWriter);

    @Override
    public final void format(FormatWriter fw)
    {
        // Subclasses must return a MatlabFormatSupport here, or this cast throws a
        // ClassCastException.
        MatlabFormatSupport fs = (MatlabFormatSupport)createFormatSupport(fw);
        FormatTokenPosition pos = fs.getFormatStartPosition();
        if (!fs.isIndentOnly()) {
            while (pos.getToken() != null) {
                FormatTokenPosition childStartPos = pos;
                if (fs.isLineWhite(pos)) {
                    // Skip a whitespace-only line
                    pos = fs.findLineEnd(pos);
                } else {
                    /* Remove just line end whitespace */
                    pos = fs.removeLineEndWhitespace(pos);
                }
                if (pos.getToken() != null) {
                    pos = fs.getNextPosition(pos);
                }
                // If a pass did not advance the position, the loop stops rather than running
                // forever on the same token.
                if (childStartPos.equals(pos)) {
                    break;
                }
            }
        }
    }
}
