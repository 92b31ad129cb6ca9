package org.netbeans.editor.ext;

import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenItem;

/** Stands in for the early NetBeans editor library's ExtFormatSupport: format support that tells important tokens from white and comments. */
public class ExtFormatSupport extends FormatSupport {

    public ExtFormatSupport(FormatWriter formatWriter) {
        super(formatWriter);
    }

    public ExtFormatSupport(FormatWriter formatWriter, TokenContextPath tokenContextPath) {
        super(formatWriter);
    }

    /** Whether the token is a comment (none here; subclasses tell). */
    public boolean isComment(TokenItem token, int offset) {
        return false;
    }

    public boolean isComment(FormatTokenPosition pos) {
        return pos != null && isComment(pos.getToken(), pos.getOffset());
    }

    /** Whether the white chars in the token may be changed: here, in a whitespace token of the whitespace path. */
    public boolean canModifyWhitespace(TokenItem token) {
        return token.getTokenID() == getWhitespaceTokenID()
            && token.getTokenContextPath() == getWhitespaceTokenContextPath();
    }

    /** Whether the token is neither white nor a comment. */
    public boolean isImportant(TokenItem token, int offset) {
        if (token == null || isComment(token, offset)) return false;
        if (getWhitespaceTokenID() != null && token.getTokenID() == getWhitespaceTokenID()) return false;
        return token.getImage().trim().length() > 0;
    }

    /**
     * The nearest important token: forward, from the start itself, stopping at the limit; backward,
     * from the token before the start (a null start: the end of the chain), down to the limit
     * itself. Null when there is none.
     */
    public TokenItem findImportantToken(TokenItem startToken, TokenItem limitToken, boolean backward) {
        TokenItem t = startToken;
        if (t == null && backward) {
            t = getLastToken();
            if (t != null && isImportant(t, 0)) return t;
        }
        while (t != null && t != limitToken) {
            if (!backward && isImportant(t, 0)) return t;
            t = backward ? t.getPrevious() : t.getNext();
            if (backward && t != null && isImportant(t, 0)) return t;
        }
        return null;
    }

    /**
     * The nearest important position: forward, from the start itself; backward, from the position
     * before the start (a start at the chain's end: its last char). Stops at the limit, and with
     * stopOnEOL at a line feed. Null when there is none.
     */
    public FormatTokenPosition findImportant(FormatTokenPosition startPosition, FormatTokenPosition limitPosition,
                                             boolean stopOnEOL, boolean backward) {
        FormatTokenPosition p = backward ? getPreviousPosition(startPosition) : startPosition;
        while (p != null && p.getToken() != null && !p.equals(limitPosition)) {
            if (stopOnEOL && isNewLine(p)) return null;
            if (isImportant(p.getToken(), p.getOffset()) && !isWhitespace(p)) return p;
            p = backward ? getPreviousPosition(p) : getNextPosition(p);
        }
        return null;
    }
}
