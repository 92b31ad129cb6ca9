/*
 * Supplies a format support whose whitespace tokens are those of one token-context path and one
 * token ID, the ID being chosen by each subclass. The indentLine method gives a line the same
 * indentation as the nearest earlier line that has non-whitespace text, or zero if there is no
 * such line.
 */
package com.mathworks.widgets.text;

import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

public abstract class BlockFormatSupport extends ExtFormatSupport {
    private TokenContextPath fTokenContextPath;

    public BlockFormatSupport(
	    final FormatWriter formatWriter,
	    final TokenContextPath tokenContextPath) {
        super(formatWriter);
        fTokenContextPath = tokenContextPath;
    }
    
    public abstract TokenID getWhitespaceTokenID();
    
    public TokenContextPath getWhitespaceTokenContextPath() {
	return fTokenContextPath;
    }

    public boolean canModifyWhitespace(final TokenItem item) {
	// Compares the context paths with ==, so a token only counts when it carries the very path
	// object given to the constructor.
	return (item.getTokenContextPath() == fTokenContextPath) &&  
	    item.getTokenID().equals(getWhitespaceTokenID());
    }

    public FormatTokenPosition indentLine(final FormatTokenPosition pos) {    
        int indentSize = 0;
	// The search starts at the token just before pos, so the line being indented is never its own
	// reference.
	FormatTokenPosition nextFTP = getPosition(this.getPreviousToken(pos.getToken()), 0);
	while (nextFTP != null) {
	    FormatTokenPosition ftp = this.findLineFirstNonWhitespace(nextFTP);
	    if (ftp != null) {
                indentSize = this.getVisualColumnOffset(ftp);
		nextFTP = null;
	    } else { 
	      // try previous line
              nextFTP = this.findPreviousEOL(nextFTP);
            }
	}
        return this.changeLineIndent(pos, indentSize);
    }
        
}
