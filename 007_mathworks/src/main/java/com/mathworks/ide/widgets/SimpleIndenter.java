/*
 * Gives every line in a range the same leading whitespace as the nearest earlier non-blank line,
 * copying its characters exactly, tabs included. It shifts the caller's range to match. It does no
 * token scanning, and contributionToCurr always reports 0.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

class SimpleIndenter implements Indenter {
    private MWTextModel fModel;
    /**
     * This buffer holds the copied whitespace; it starts at 32 characters and grows by doubling.
     */
    private char[] fSpaces;
    
    public SimpleIndenter() {
        fSpaces= new char[32];
    }
    
    public void setModel(MWTextModel doc) {
        fModel= doc;
    }
    
    public void indent(int startLine, int endLine, int indentSize, int tabSize, Range range) {
        int startLineOfRange= -1;
        int endLineOfRange= -1;
        int startColumn= -1;
        int endColumn= -1;
        
        if (fModel == null) {
            throw new IllegalStateException();
        }
        if (startLine > endLine) {
            throw new IllegalArgumentException();
        }
        
        if (range != null) {
            startLineOfRange= fModel.lineFromPos(range.getStart());
            endLineOfRange= fModel.lineFromPos(range.getEnd());
            startColumn= range.getStart() - fModel.getLineStart(startLineOfRange);
            endColumn= range.getEnd() - fModel.getLineStart(endLineOfRange);
        }
        
        int prevLine= IndenterSupport.findPreviousNonBlankLine(fModel, startLine);
        int prevStart= -1;
        // With no earlier non-blank line, the start line's own whitespace is used, so the first
        // line keeps its indent and the later lines copy it.
        if (prevLine == -1) {
            prevStart= fModel.getLineStart(startLine);
        } else {
            prevStart= fModel.getLineStart(prevLine);
        }
        int prevEnd= IndenterSupport.findEndOfWhitespace(fModel, prevStart);
        int prevIndent= prevEnd - prevStart;
        
        // For example, 40 characters of whitespace grow a 32-character buffer to 64; the old
        // content is not kept because the copy below refills it.
        if (prevIndent > fSpaces.length) {
            int oldlength= fSpaces.length;
            while (prevIndent > oldlength) {
                oldlength <<= 1;
            }
            fSpaces= new char[oldlength];
        }
        System.arraycopy(fModel.getRawCharBuf(), prevStart, fSpaces, 0, prevIndent);
        
        for (int line= startLine; line <= endLine; ++line) {
            int lineStart= fModel.getLineStart(line);
            int lineEnd= IndenterSupport.findEndOfWhitespace(fModel, lineStart);
            int currentIndent= lineEnd - lineStart;
            
            if (line == startLineOfRange) {
                // A position inside the old whitespace moves to the end of the new indent;
                // otherwise it shifts by prevIndent - currentIndent, so column 6 with 2 old and 4
                // new characters goes to lineStart + 8.
                if (startColumn < currentIndent) {
                    range.setStart(lineStart + prevIndent);
                } else {
                    range.setStart(lineStart + startColumn + prevIndent - currentIndent);
                }
            }
            if (line == endLineOfRange) {
                if (endColumn < currentIndent) {
                    range.setEnd(lineStart + prevIndent);
                } else {
                    range.setEnd(lineStart + endColumn + prevIndent - currentIndent);
                }
            }
            
            // Each line's whitespace is replaced by the same prevIndent characters from fSpaces.
            fModel.replace(lineStart, lineEnd, fSpaces, prevIndent);
        }
    }
    
    public int contributionToCurr(int line) {
        return 0;
    }
}
