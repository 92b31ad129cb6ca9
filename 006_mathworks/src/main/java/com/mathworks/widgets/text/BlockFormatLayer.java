package com.mathworks.widgets.text;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * The block indenting layer: each line is indented to the column of the nearest earlier line
 * with text. Subclasses give the <code>BlockFormatSupport</code> of their language.
 */
public abstract class BlockFormatLayer extends AbstractFormatLayer {

    public static final String NAME = "block-indent-layer";

    public BlockFormatLayer() {
        super(NAME);
    }

    public void format(FormatWriter formatWriter) {
        BlockFormatSupport formatSupport = (BlockFormatSupport) createFormatSupport(formatWriter);
        FormatTokenPosition pos = formatSupport.getFormatStartPosition();
        if (formatSupport.isIndentOnly()) {
            formatSupport.indentLine(pos);
        } else if (formatSupport.isLineStart(pos)) {
            while (pos != null) {
                formatSupport.indentLine(pos);
                pos = formatSupport.findNextEOL(formatSupport.findLineEnd(pos));
                if (pos != null)
                    pos = formatSupport.findLineStart(pos);
            }
        }
    }
}
