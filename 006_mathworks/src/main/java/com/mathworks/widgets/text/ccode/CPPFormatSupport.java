package com.mathworks.widgets.text.ccode;

import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Formatting support for C and C++ source: a line is indented like the line of the important
 * token before it, one shift width more after an opening brace and one less when the line starts
 * with a closing brace. The "cpp-format-*" settings of the kit say where spaces and newlines go.
 */
public class CPPFormatSupport extends ExtFormatSupport {

    public CPPFormatSupport(FormatWriter formatWriter) {
        super(formatWriter);
    }

    public TokenContextPath getTokenContextPath() {
        return CPPTokenContext.contextPath;
    }

    public boolean isComment(TokenItem token, int offset) {
        TokenID id = token.getTokenID();
        return token.getTokenContextPath() == getTokenContextPath()
            && (id == CPPTokenContext.LINE_COMMENT || id == CPPTokenContext.BLOCK_COMMENT);
    }

    public TokenID getWhitespaceTokenID() {
        return CPPTokenContext.WHITESPACE;
    }

    public TokenContextPath getWhitespaceTokenContextPath() {
        return CPPTokenContext.contextPath;
    }

    public TokenID getValidWhitespaceTokenID() {
        return CPPTokenContext.WHITESPACE;
    }

    public TokenContextPath getValidWhitespaceTokenContextPath() {
        return CPPTokenContext.contextPath;
    }

    /**
     * Whitespace next to code tokens may change; comments, literals and preprocessor lines keep
     * theirs.
     */
    public boolean canModifyWhitespace(TokenItem token) {
        if (token.getTokenContextPath() != getTokenContextPath())
            return false;
        TokenID id = token.getTokenID();
        return id != CPPTokenContext.LINE_COMMENT && id != CPPTokenContext.BLOCK_COMMENT
            && id != CPPTokenContext.STRING_LITERAL && id != CPPTokenContext.CHAR_LITERAL
            && id != CPPTokenContext.PREPROCESOR_LINE;
    }

    public boolean getFormatSpaceBeforeParenthesis() {
        return getSetting("cpp-format-space-before-parenthesis");
    }

    public boolean getFormatSpaceAfterComma() {
        return getSetting("cpp-format-space-after-comma");
    }

    public boolean getFormatNewlineBeforeBrace() {
        return getSetting("cpp-format-newline-before-brace");
    }

    private boolean getSetting(String name) {
        return SettingsUtil.getBoolean(getFormatWriter().getFormatter().getKitClass(), name, false);
    }

    /**
     * Indents the line of the position and returns the position of its first non-whitespace
     * token (or of the line start for a blank line).
     */
    public FormatTokenPosition indentLine(FormatTokenPosition pos) {
        FormatTokenPosition lineStart = findLineStart(pos);
        FormatTokenPosition first = findLineFirstNonWhitespace(lineStart);
        int indent = 0;
        FormatTokenPosition prev = findImportant(lineStart, null, false, true);
        if (prev != null) {
            indent = getLineIndent(prev, true);
            TokenItem prevToken = prev.getToken();
            if (prevToken != null && prevToken.getTokenID() == CPPTokenContext.LBRACE)
                indent += getShiftWidth();
        }
        if (first != null && first.getToken() != null
            && first.getToken().getTokenID() == CPPTokenContext.RBRACE)
            indent -= getShiftWidth();
        return changeLineIndent(lineStart, Math.max(0, indent));
    }
}
