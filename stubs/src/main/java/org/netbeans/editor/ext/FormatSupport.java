package org.netbeans.editor.ext;

import javax.swing.text.Position;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/**
 * Stands in for the early NetBeans editor library's FormatSupport: char-wise moves over a
 * FormatWriter's token chain and line indent changes made in the tokens.
 */
public class FormatSupport {
    private final FormatWriter formatWriter;

    public FormatSupport(FormatWriter formatWriter) {
        this.formatWriter = formatWriter;
    }

    public FormatWriter getFormatWriter() {
        return formatWriter;
    }

    public ExtFormatter getFormatter() {
        return formatWriter.getFormatter();
    }

    public int getTabSize() {
        return getFormatter().getTabSize();
    }

    public int getShiftWidth() {
        return getFormatter().getShiftWidth();
    }

    public boolean expandTabs() {
        return getFormatter().expandTabs();
    }

    public boolean isIndentOnly() {
        return formatWriter.isIndentOnly();
    }

    public FormatTokenPosition getFormatStartPosition() {
        return formatWriter.getFormatStartPosition();
    }

    public FormatTokenPosition getTextStartPosition() {
        return formatWriter.getTextStartPosition();
    }

    public TokenItem getLastToken() {
        return formatWriter.getLastToken();
    }

    /** The end of the chain, after its last char. */
    public FormatTokenPosition getLastPosition() {
        return new FormatTokenPosition(null, 0, Position.Bias.Backward);
    }

    public TokenItem getPreviousToken(TokenItem token) {
        return (token == null) ? getLastToken() : token.getPrevious();
    }

    public TokenItem getNextToken(TokenItem token) {
        return (token == null) ? null : token.getNext();
    }

    /** The id of whitespace tokens (none here; subclasses tell theirs). */
    public TokenID getWhitespaceTokenID() {
        return null;
    }

    public TokenContextPath getWhitespaceTokenContextPath() {
        TokenItem t = formatWriter.first;
        return (t == null) ? null : t.getTokenContextPath();
    }

    public static boolean tokenEquals(TokenItem token, TokenID tokenID, TokenContextPath tcp) {
        return token != null && token.getTokenID() == tokenID
            && (tcp == null || token.getTokenContextPath() == tcp);
    }

    public static boolean tokenEquals(TokenItem token, TokenID tokenID) {
        return tokenEquals(token, tokenID, null);
    }

    public FormatTokenPosition getPosition(TokenItem token, int offset) {
        return getPosition(token, offset, Position.Bias.Forward);
    }

    /** The position offset chars into the token (moving on into next tokens). */
    public FormatTokenPosition getPosition(TokenItem token, int offset, Position.Bias bias) {
        while (token != null && offset >= token.getImage().length()) {
            offset -= token.getImage().length();
            token = token.getNext();
        }
        return new FormatTokenPosition(token, (token == null) ? 0 : offset, bias);
    }

    /** The char at the position (one in a token that an indent change left empty: the next token's). */
    private static char charAt(FormatTokenPosition pos) {
        TokenItem t = pos.getToken();
        int o = pos.getOffset();
        while (o >= t.getImage().length() && t.getNext() != null) {
            o -= t.getImage().length();
            t = t.getNext();
        }
        return t.getImage().charAt(o);
    }

    public FormatTokenPosition getNextPosition(FormatTokenPosition pos) {
        return getNextPosition(pos, Position.Bias.Forward);
    }

    public FormatTokenPosition getNextPosition(FormatTokenPosition pos, Position.Bias bias) {
        if (pos == null || pos.getToken() == null) return null;
        pos = getPosition(pos.getToken(), pos.getOffset(), bias);
        return (pos.getToken() == null) ? null : getPosition(pos.getToken(), pos.getOffset() + 1, bias);
    }

    public FormatTokenPosition getNextPosition(TokenItem token, int offset, Position.Bias bias) {
        return getNextPosition(getPosition(token, offset, bias), bias);
    }

    public FormatTokenPosition getPreviousPosition(FormatTokenPosition pos) {
        return getPreviousPosition(pos, Position.Bias.Forward);
    }

    public FormatTokenPosition getPreviousPosition(FormatTokenPosition pos, Position.Bias bias) {
        if (pos == null) return null;
        TokenItem t = pos.getToken();
        int o = pos.getOffset();
        if (t != null && o > 0) return new FormatTokenPosition(t, o - 1, bias);
        TokenItem p = getPreviousToken(t);
        while (p != null && p.getImage().length() == 0) p = p.getPrevious();
        return (p == null) ? null : new FormatTokenPosition(p, p.getImage().length() - 1, bias);
    }

    public FormatTokenPosition getPreviousPosition(TokenItem token, int offset, Position.Bias bias) {
        return getPreviousPosition(new FormatTokenPosition(token, offset, bias), bias);
    }

    public boolean isLineStart(FormatTokenPosition pos) {
        FormatTokenPosition p = getPreviousPosition(pos);
        return p == null || charAt(p) == '\n';
    }

    public boolean isChainStartPosition(FormatTokenPosition pos) {
        return getPreviousPosition(pos) == null;
    }

    public boolean isNewLine(FormatTokenPosition pos) {
        return pos != null && pos.getToken() != null && charAt(pos) == '\n';
    }

    public FormatTokenPosition findLineStart(FormatTokenPosition pos) {
        while (!isLineStart(pos)) pos = getPreviousPosition(pos);
        return pos;
    }

    /** The position of the line's line feed (or the chain end). */
    public FormatTokenPosition findLineEnd(FormatTokenPosition pos) {
        while (pos != null && pos.getToken() != null && charAt(pos) != '\n') pos = getNextPosition(pos);
        return pos;
    }

    /** The first line feed after the position, the chain end after a last line without one, or null. */
    public FormatTokenPosition findNextEOL(FormatTokenPosition pos) {
        if (pos == null) return null;
        FormatTokenPosition p = getNextPosition(pos);
        FormatTokenPosition first = p;
        while (p != null && p.getToken() != null) {
            if (charAt(p) == '\n') return p;
            p = getNextPosition(p);
        }
        return (p == first) ? null : p;
    }

    /** The last line feed before the position, or null. */
    public FormatTokenPosition findPreviousEOL(FormatTokenPosition pos) {
        FormatTokenPosition p = getPreviousPosition(pos);
        while (p != null) {
            if (charAt(p) == '\n') return p;
            p = getPreviousPosition(p);
        }
        return null;
    }

    public boolean canInsertToken(TokenItem beforeToken) {
        return true;
    }

    /** Puts a new token before the given one (at the chain end for null); returns it. */
    public TokenItem insertToken(TokenItem beforeToken, TokenID tokenID, TokenContextPath tcp, String image) {
        ExtTokenItem nt = new ExtTokenItem(formatWriter, tokenID, tcp, image);
        ExtTokenItem a = (ExtTokenItem) beforeToken;
        ExtTokenItem b = (a == null) ? (ExtTokenItem) getLastToken() : a.previous;
        nt.previous = b;
        nt.next = a;
        if (b == null) formatWriter.first = nt; else b.next = nt;
        if (a != null) a.previous = nt;
        return nt;
    }

    /** Whether the char at the offset of the token is white: a space, tab or line feed. */
    public boolean isWhitespace(TokenItem token, int offset) {
        if (token == null || offset >= token.getImage().length()) return false;
        char c = token.getImage().charAt(offset);
        return c == ' ' || c == '\t' || c == '\n';
    }

    /** Whether the char at the position is a space or tab (white within its line). */
    public boolean isWhitespace(FormatTokenPosition pos) {
        return pos != null && isWhitespace(pos.getToken(), pos.getOffset()) && !isNewLine(pos);
    }

    /** The line's first char that is not a space or tab, or null for a white line. */
    public FormatTokenPosition findLineFirstNonWhitespace(FormatTokenPosition pos) {
        if (pos == null) return null;
        pos = findLineStart(pos);
        while (pos != null && pos.getToken() != null) {
            char c = charAt(pos);
            if (c == '\n') return null;
            if (c != ' ' && c != '\t') return pos;
            pos = getNextPosition(pos);
        }
        return null;
    }

    /** Whether the line of the position holds only spaces and tabs. */
    public boolean isLineWhite(FormatTokenPosition pos) {
        return findLineFirstNonWhitespace(pos) == null;
    }

    /** The first of the white chars that end the line, or null if there are none. */
    public FormatTokenPosition findLineEndWhitespace(FormatTokenPosition pos) {
        FormatTokenPosition end = findLineEnd(pos);
        FormatTokenPosition ws = null;
        FormatTokenPosition p = getPreviousPosition(end);
        FormatTokenPosition start = findLineStart(pos);
        while (p != null && isWhitespace(p)) {
            ws = p;
            if (p.equals(start)) break;
            p = getPreviousPosition(p);
        }
        return ws;
    }

    /** Removes the white chars at the line's end; returns the line end. */
    public FormatTokenPosition removeLineEndWhitespace(FormatTokenPosition pos) {
        FormatTokenPosition ws = findLineEndWhitespace(pos);
        if (ws != null) {
            FormatTokenPosition end = findLineEnd(ws);
            int n = 0;
            for (FormatTokenPosition p = ws; p != null && !p.equals(end) && p.getToken() != null; p = getNextPosition(p)) n++;
            removeChars(ws, n);
            return findLineEnd(findLineStart(getPosition(ws.getToken(), 0)));
        }
        return findLineEnd(pos);
    }

    /** The column of the position, tabs expanded. */
    public int getVisualColumnOffset(FormatTokenPosition pos) {
        FormatTokenPosition p = findLineStart(pos);
        int col = 0;
        int tab = getTabSize();
        while (p != null && p.getToken() != null && !p.equals(pos)) {
            char c = charAt(p);
            if (c == '\n') break;
            col = (c == '\t') ? (col / tab + 1) * tab : col + 1;
            p = getNextPosition(p);
        }
        return col;
    }

    /** The line's indent (0 for a white line when zeroForWSLine, else -1). */
    public int getLineIndent(FormatTokenPosition pos, boolean zeroForWSLine) {
        FormatTokenPosition fnw = findLineFirstNonWhitespace(pos);
        return (fnw == null) ? (zeroForWSLine ? 0 : -1) : getVisualColumnOffset(fnw);
    }

    public String getIndentString(int indent) {
        return getFormatter().getIndentString(indent);
    }

    /** Sets the line's leading white to the indent; returns the line's first position. */
    public FormatTokenPosition changeLineIndent(FormatTokenPosition pos, int indent) {
        FormatTokenPosition start = findLineStart(pos);
        int n = 0;
        for (FormatTokenPosition p = start; p != null && isWhitespace(p); p = getNextPosition(p)) n++;
        TokenItem startToken = start.getToken();
        int startOff = start.getOffset();
        TokenItem before = (startToken == null) ? getLastToken() : startToken.getPrevious();
        removeChars(start, n);
        String s = getIndentString(Math.max(0, indent));
        // the line now starts where the removed white started
        TokenItem t = (before == null) ? formatWriter.first : (startOff > 0 ? startToken : before.getNext());
        if (startOff > 0) {
            insertChars(new FormatTokenPosition(startToken, startOff, null), s);
            return new FormatTokenPosition(startToken, startOff, null);
        }
        if (s.length() > 0) {
            ExtTokenItem nt = new ExtTokenItem(formatWriter, getWhitespaceTokenID(),
                getWhitespaceTokenContextPath(), s);
            ExtTokenItem b = (ExtTokenItem) before;
            ExtTokenItem a = (b == null) ? formatWriter.first : b.next;
            nt.previous = b;
            nt.next = a;
            if (b == null) formatWriter.first = nt; else b.next = nt;
            if (a != null) a.previous = nt;
            return new FormatTokenPosition(nt, 0, null);
        }
        return new FormatTokenPosition(t, 0, null);
    }

    /** Removes n chars from the position on (tokens left empty stay in the chain). */
    protected void removeChars(FormatTokenPosition pos, int n) {
        ExtTokenItem t = (ExtTokenItem) pos.getToken();
        int o = pos.getOffset();
        while (n > 0 && t != null) {
            int take = Math.min(n, t.image.length() - o);
            t.image = t.image.substring(0, o) + t.image.substring(o + take);
            n -= take;
            t = t.next;
            o = 0;
        }
    }

    /** Inserts text in the token at the position. */
    protected void insertChars(FormatTokenPosition pos, String s) {
        ExtTokenItem t = (ExtTokenItem) pos.getToken();
        if (t == null) return;
        t.image = t.image.substring(0, pos.getOffset()) + s + t.image.substring(pos.getOffset());
    }

    /** Replaces the token's text. */
    public void replaceToken(TokenItem token, TokenID newTokenID, TokenContextPath newTCP, String newImage) {
        ExtTokenItem t = (ExtTokenItem) token;
        t.tokenID = newTokenID;
        t.tokenContextPath = newTCP;
        t.image = newImage;
    }
}
