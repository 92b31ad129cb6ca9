/*
 * Supplies the formatting rules that the VRML formatter layers apply. It identifies VRML comment
 * and whitespace tokens by their token context path and decides which tokens may have their
 * whitespace changed. It computes bracket-based indentation for one line at a time. indentLine
 * walks back to the nearest non-empty line, counts the brackets opened and closed between that
 * line's first token and the line being indented, and sets the new column relative to the earlier
 * line. The INDENT_IN and INDENT_OUT bracket sets are package-visible, so the formatter's
 * reformat-block check uses the same brackets.
 */
package com.mathworks.toolbox.sl3d.meditor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * VRMLFormatSupport.java Format Support for VRML kit
 */
public class VRMLFormatSupport extends ExtFormatSupport {
    
    private final TokenContextPath tokenContextPath;
    
    public VRMLFormatSupport(FormatWriter formatWriter) {
        // Defaults to the VRML token context so that comment and whitespace checks match tokens
        // produced by the VRML syntax.
        this(formatWriter, VRMLTokenContext.contextPath);
    }

    public VRMLFormatSupport(FormatWriter formatWriter, TokenContextPath tokenContextPath) {
        super(formatWriter);
        this.tokenContextPath = tokenContextPath;
    }    
    
    public TokenContextPath getTokenContextPath() {
        return tokenContextPath;
    }
    
    public boolean isComment(TokenItem tokenItem, int offset) {
        TokenID tokenID = tokenItem.getTokenID();
        // A token counts as a comment only when it is a COMMENT token and its context path is the
        // same object as this support's path.
        return (tokenItem.getTokenContextPath() == tokenContextPath) &&
                (tokenID == VRMLTokenContext.COMMENT);
    }

    @Override
    public TokenID getWhitespaceTokenID() {
        return VRMLTokenContext.WHITESPACE;
    }

    /*
     * (non-Javadoc)
     * @see
     * 
     * org.netbeans.editor.ext.ExtFormatSupport#getWhitespaceTokenContextPath()
     */
    @Override
    public TokenContextPath getWhitespaceTokenContextPath() {
        return tokenContextPath;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.netbeans.editor.ext.ExtFormatSupport#canModifyWhitespace(org.netbeans.editor.TokenItem)
     */
    @Override
    public boolean canModifyWhitespace(TokenItem token) {
        // Uses the fixed VRML context path rather than the field, so tokens from any other context
        // are never modified.
        if (token.getTokenContextPath() == VRMLTokenContext.contextPath) {
            // Only tokens whose numeric ID is 7 or 9 allow whitespace changes; every other VRML
            // token returns false.
            switch (token.getTokenID().getNumericID()) {
                case 7:
                case 9:
                    return true;
            }
        }
        return false;
    }
    
    
    
    /**
     * Opening and closing brackets that raise and lower the indent; they are compared against
     * whole token images.
     */
    static final Set<String> INDENT_IN;
    static final Set<String> INDENT_OUT;
    
    static {
        String[] inArray = {"{","["};
        String[] outArray= {"]","}"};
        INDENT_IN = new HashSet<String>(Arrays.asList(inArray));
        INDENT_OUT = new HashSet<String>(Arrays.asList(outArray));
    }
    
    
    /**
     * Indent a line relative to the first non-whitespace token of the nearest
     * preceding non-empty line, one shift width per bracket opened there.
     * 
     * @param firstNonWhite position on the line to indent
     * @param lastPosition last position of the formatted area (not used)
     * @return formatting position
     */
    public FormatTokenPosition indentLine(FormatTokenPosition firstNonWhite, FormatTokenPosition lastPosition) {
        // Any exception during the scan is swallowed, and the position is then returned unchanged,
        // so a failure leaves the line's indentation untouched.
        try {
            // If we're part of a multiline command, don't mess with the indents
            if (isChainStartPosition(firstNonWhite))
                return firstNonWhite;

            FormatTokenPosition start = findLineStart(firstNonWhite);
            // Each pass steps one line further back, so runs of blank lines are skipped until a
            // line with visible content is found.
            while (start != null) {
                FormatTokenPosition previous = getPreviousPosition(start);
                if (previous == null)
                    return firstNonWhite;

                // Start of previous line
                FormatTokenPosition lineStartPrevious = findLineStart(previous);
                if (lineStartPrevious == null)
                    return firstNonWhite;

                FormatTokenPosition firstNonWhitePrevious = findLineFirstNonWhitespace(lineStartPrevious);
                // A previous line with no first token, or whose first token is an end-of-line or
                // newline token, is treated as empty and the search continues above it.
                if (firstNonWhitePrevious == null ||
                        firstNonWhitePrevious.getToken() == VRMLTokenContext.END_OF_LINE ||
                        firstNonWhitePrevious.getToken().getImage().charAt(0) == '\n') {
                    start = findLineStart(lineStartPrevious);
                } else {
                    // This is the position to indent by
                    int firstVisualOffset = getVisualColumnOffset(firstNonWhitePrevious);

                    // Figure out how indent size
                    int indent = 0;
                    // The indent counts one level when the previous line itself starts with an
                    // opening bracket.
                    if (INDENT_IN.contains(firstNonWhitePrevious.getToken().getImage())) {
                        indent += 1;
                    }
                    // Scans every token from just after the previous line's first token up to the
                    // current line's first token, so brackets anywhere on that span shift the
                    // result.
                    for (TokenItem token = firstNonWhitePrevious.getToken().getNext(); token != null
                            && token != firstNonWhite.getToken(); token = token.getNext()) {
                        if (INDENT_OUT.contains(token.getImage())) {
                            indent -= 1;
                        } else if (INDENT_IN.contains(token.getImage())) {
                            indent += 1;
                        }
                    }

                    // Also reduce indent if this is indentOut
                    FormatTokenPosition lineFirstNonWhite = findLineFirstNonWhitespace(findLineStart(firstNonWhite));
                    // A line that starts with a closing bracket moves back one level. For example,
                    // the previous line is "Transform {" at column 2, the shift width is 2 and the
                    // current line is "}": the count is +1 from the scan and -1 here, so the new
                    // column is 2.
                    if (lineFirstNonWhite != null && lineFirstNonWhite.getToken() != null &&
                            INDENT_OUT.contains(lineFirstNonWhite.getToken().getImage())) {
                        indent -= 1;
                    }

                    // If the previous line is "Transform {" at column 2 and the current line is
                    // "translation 1 0 0" with a shift width of 2, then indent is 1 and the new
                    // column is 2 + 1*2 = 4.
                    int newFirstVisualOffset = firstVisualOffset + indent * getShiftWidth();
                    // A line that holds only an end-of-line token is left without indentation, so
                    // empty lines do not gain trailing spaces.
                    if (firstNonWhite.getToken().getTokenID() != VRMLTokenContext.END_OF_LINE) {
                        firstNonWhite = changeLineIndent(firstNonWhite, newFirstVisualOffset);
                    }

                    break;
                }
            }
        } catch (Exception e) {
        }

        return firstNonWhite;
    }
    
    
}
