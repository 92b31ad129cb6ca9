package org.netbeans.editor.ext;

import java.util.ArrayList;
import java.util.List;
import javax.swing.text.BadLocationException;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.TokenProcessor;

/**
 * Stands in for the early NetBeans editor library's ExtSyntaxSupport: syntax support with token
 * chains and brace matching.
 */
public class ExtSyntaxSupport extends SyntaxSupport {

    public ExtSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    /**
     * The first token between the offsets, or null; the chain's items link on to the document's
     * tokens before and after the range.
     */
    public TokenItem getTokenChain(int startOffset, int endOffset) throws BadLocationException {
        final BaseDocument doc = getDocument();
        final List<TokenItem.AbstractItem> items = new ArrayList<TokenItem.AbstractItem>();
        final int s = Math.max(0, startOffset);
        final int e = Math.min(doc.getLength(), endOffset);
        final char[][] buf = new char[1][];
        final TokenItem[] first = new TokenItem[1];
        tokenizeText(new TokenProcessor() {
            public boolean token(TokenID id, TokenContextPath tcp, int off, int len) {
                items.add(new TokenItem.AbstractItem(id, tcp, off, new String(buf[0], off, len)));
                if (first[0] == null && off < e && off + len > s) first[0] = items.get(items.size() - 1);
                return true;
            }

            public int eot(int offset) {
                return offset;
            }

            public void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer) {
                buf[0] = buffer;
            }
        }, 0, doc.getLength(), true);
        link(items);
        return first[0];
    }

    static TokenItem link(List<TokenItem.AbstractItem> items) {
        for (int i = 0; i < items.size(); i++) {
            org.netbeans.editor.TokenItemLinks.set(items.get(i), (i > 0) ? items.get(i - 1) : null, (i + 1 < items.size()) ? items.get(i + 1) : null);
        }
        return items.isEmpty() ? null : items.get(0);
    }

    /** The token holding the offset, or null. */
    public TokenItem getTokenItem(int offset) throws BadLocationException {
        TokenItem t = getTokenChain(Math.max(0, offset - 1), getDocument().getLength());
        while (t != null && t.getOffset() + t.getImage().length() <= offset) t = t.getNext();
        return t;
    }

    /** The block from the brace at the offset to its matching brace, or null. */
    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        BaseDocument doc = getDocument();
        if (offset < 0 || offset >= doc.getLength()) return null;
        String text = doc.getText(0, doc.getLength());
        char ch = text.charAt(offset);
        String open = "([{";
        String close = ")]}";
        int o = open.indexOf(ch);
        int c = close.indexOf(ch);
        if (o >= 0) {
            int depth = 0;
            for (int i = offset; i < text.length(); i++) {
                if (text.charAt(i) == open.charAt(o)) depth++;
                else if (text.charAt(i) == close.charAt(o) && --depth == 0) return new int[] { i, i + 1 };
            }
        } else if (c >= 0) {
            int depth = 0;
            for (int i = offset; i >= 0; i--) {
                if (text.charAt(i) == close.charAt(c)) depth++;
                else if (text.charAt(i) == open.charAt(c) && --depth == 0) return new int[] { i, i + 1 };
            }
        }
        return null;
    }

    /** The id of the token holding the offset, or null. */
    public TokenID getTokenID(int offset) throws BadLocationException {
        FirstTokenTP tp = new FirstTokenTP(this);
        tokenizeText(tp, offset, Math.min(getDocument().getLength(), offset + 1), true);
        return tp.getTokenID();
    }

    /** Tokens inside which brackets do not count (none here). */
    public TokenID[] getBracketSkipTokens() {
        return new TokenID[0];
    }

    /** A finder of the bracket matching the given one, or null if it is no bracket. */
    public BracketFinder getMatchingBracketFinder(char bracketChar) {
        BracketFinder bf = new BracketFinder(bracketChar);
        return (bf.moveCount == 0) ? null : bf;
    }

    /** Keeps the first token it is given. */
    public static class FirstTokenTP implements TokenProcessor {
        private final ExtSyntaxSupport sup;
        private TokenID tokenID;
        private int tokenOffset = -1;

        public FirstTokenTP(ExtSyntaxSupport sup) {
            this.sup = sup;
        }

        public TokenID getTokenID() {
            return tokenID;
        }

        public int getTokenOffset() {
            return tokenOffset;
        }

        public boolean token(TokenID id, TokenContextPath tcp, int off, int len) {
            tokenID = id;
            tokenOffset = off;
            return false;
        }

        public int eot(int offset) {
            return offset;
        }

        public void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer) {
        }
    }

    /**
     * Finds the bracket matching the one it is made for: forward for an opening bracket, backward
     * for a closing one; nested pairs are skipped (the count goes on over several find calls).
     */
    public static class BracketFinder extends org.netbeans.editor.FinderFactory.AbstractFinder {
        protected final char bracketChar;
        protected char matchChar;
        protected int moveCount;
        private int depth;

        public BracketFinder(char bracketChar) {
            this.bracketChar = bracketChar;
            updateStatus();
        }

        /** Sets matchChar and moveCount (+1 forward, -1 backward, 0 no bracket). */
        protected boolean updateStatus() {
            switch (bracketChar) {
                case '(': matchChar = ')'; moveCount = 1; break;
                case '[': matchChar = ']'; moveCount = 1; break;
                case '{': matchChar = '}'; moveCount = 1; break;
                case ')': matchChar = '('; moveCount = -1; break;
                case ']': matchChar = '['; moveCount = -1; break;
                case '}': matchChar = '{'; moveCount = -1; break;
                default: moveCount = 0; return false;
            }
            return true;
        }

        public boolean isForward() {
            return moveCount > 0;
        }

        public int find(int bufferStartPos, char[] buffer, int offset1, int offset2, int reqPos, int limitPos) {
            if (isForward()) {
                for (int i = offset1; i < offset2; i++) {
                    char c = buffer[i];
                    if (c == bracketChar) depth++;
                    else if (c == matchChar && --depth == 0) {
                        found = true;
                        return bufferStartPos + i;
                    }
                }
                return bufferStartPos + offset2;
            } else {
                for (int i = offset2 - 1; i >= offset1; i--) {
                    char c = buffer[i];
                    if (c == bracketChar) depth++;
                    else if (c == matchChar && --depth == 0) {
                        found = true;
                        return bufferStartPos + i;
                    }
                }
                return bufferStartPos + offset1;
            }
        }
    }

    public TokenID getWhitespaceTokenID() {
        return null;
    }

    public boolean isWhitespaceToken(TokenID tokenID, char[] buffer, int offset, int tokenLength) {
        return tokenID == getWhitespaceTokenID();
    }
}
