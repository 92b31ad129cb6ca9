package com.mathworks.widgets.text.matlab;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MatlabTokenUtils {
    private MatlabTokenUtils() { }
    
    /**
     * This throws BadLocationException instead of returning null when no token exists at offset.
     * The cast requires the document's syntax support to be an ExtSyntaxSupport.
     */
    public static TokenID getTokenID(BaseDocument doc, int offset) throws BadLocationException {
        ExtSyntaxSupport spt = (ExtSyntaxSupport)doc.getSyntaxSupport();
        TokenID tok = spt.getTokenID(offset);
        if (tok != null) return tok;
        else throw new BadLocationException("There is no token at the specified offset", offset);
    }

    /**
     * Get the Netbeans TokenItem for the given document and offset.  The token
     * chain is taken only up to the end of the offset's row, so the returned
     * TokenItem stays within a single line.
     */
    public static TokenItem getToken(final BaseDocument doc, final int offset) 
            throws BadLocationException {
        
        ExtSyntaxSupport spt = (ExtSyntaxSupport)doc.getSyntaxSupport();
        // Ending the chain at the row end keeps the returned TokenItem on the offset's line.
        int rowEndOffset = Utilities.getRowEnd(doc, offset);        
        TokenItem tok = spt.getTokenChain(offset, rowEndOffset);
        return tok;
    }
}
