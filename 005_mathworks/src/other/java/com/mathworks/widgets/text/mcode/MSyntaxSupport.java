package com.mathworks.widgets.text.mcode;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenProcessor;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MSyntaxSupport extends ExtSyntaxSupport {

    /**
     * Token kinds whose text is ignored when matching brackets without simple search.
     */
    private final static TokenID[] BRACKET_SKIP_TOKENS = {
        MTokenContext.LINE_COMMENT,
        MTokenContext.BLKCOM,
        MTokenContext.BLKEND,
        MTokenContext.BLKSTART,
        MTokenContext.CPAD,
        MTokenContext.PRAGMA,
        MTokenContext.STRING_LITERAL,
        MTokenContext.DUAL,
        MTokenContext.INCOMPLETE_STRING_LITERAL
    };

    public MSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    // Check whether the passed in offset range starts with an
    // identifier token.
    public boolean isIdentifier(int offset, int endOffset)
        throws BadLocationException {

        // Tokenizing stops at the first non-identifier token, so nonEmpty ends true only when the
        // range's first token is an identifier.
        IdentifierTP p = new IdentifierTP(getIdentifierTokens());
        tokenizeText(p, offset, endOffset, true);

        return p.nonEmpty;
    }

    class IdentifierTP implements TokenProcessor  {

        private char [] buffer;
        private TokenID [] identifierTokens;
        boolean nonEmpty = false;

        IdentifierTP(TokenID [] identifierTokens) {
            this.identifierTokens = identifierTokens;
        }

        /**
         * Returning true keeps the tokenizer going; false on any other kind stops it.
         */
        public boolean token(TokenID tid, TokenContextPath tokenContextPath,
                             int tokenBufferOffset, int tokenLength) {


            for (int i = 0; i < identifierTokens.length; i++) {
                if (tid == identifierTokens[i]) {
                    nonEmpty = true;
                    return true;
                }
            }
            return false;
        }

        public int eot(int offset) {
            return 0;
        }

        public void nextBuffer(char [] buffer, int offset, int len, int startPos, int preScan,
                               boolean lastBuffer) {
            this.buffer = buffer;
        }
    }

    public TokenID[] getIdentifierTokens() {
        // A fresh one-element array on each call, holding only IDENTIFIER.
        TokenID[] ids = new TokenID[1];
        ids[0] = MTokenContext.IDENTIFIER;
        return ids;
    }

    public TokenID[] getBracketSkipTokens() {
        return BRACKET_SKIP_TOKENS;
    }


    public TokenID getTokenID(int offset)
        throws BadLocationException {

        FirstTokenTP p = new FirstTokenTP(this) ;

        // Only look ahead a limited number of lines of text.
        int sl = Utilities.getLineOffset(getDocument(), offset);
        int el = Utilities.getLineOffset(getDocument(), getDocument().getLength());
        int max = 5;// the highest level of continuation lines we're going
                    // to look for.
        int stopPos = -1;
        if (el > sl + max) {
            stopPos = Utilities.getRowStartFromLineOffset(getDocument(), sl + max);
        } else {
            stopPos = getDocument().getLength();
        }
        tokenizeText(p, offset, stopPos, true);

        return p.getTokenID() ;
    }


    // *******************************************************
    //
    // The code below handles finding a corresponding matching [/(
    // The base behavior for this searching is to do the match based
    // on the active syntax highlighting so backets in strings and comments
    // don't eat into the bracket matching.
    //

    public int[] findMatchingBlock(final int offsetIn, boolean simpleSearch) 
        throws BadLocationException  {

        int off = offsetIn;

        // The character at the offset picks the bracket finder; a character with no finder gives
        // null.
        char chr = getDocument().getChars(off, 1 )[0];

        int pos = -1;

        final ExtSyntaxSupport.BracketFinder bf = getMatchingBracketFinder(chr);
        if (bf != null) {
            // Simple search scans raw text, so brackets in strings and comments count. Backward
            // searches start at off + 1 so the scan begins with the bracket at off.
            if (simpleSearch) {
                if (bf.isForward()) {
                    pos = getDocument().find(bf, off, -1);
                } else {
                    pos = getDocument().find(bf, off + 1, 0);
                }
            } else {


                // Token-aware search: each batch is split into blocks of skip tokens, and the
                // finder only looks outside them.
                TextBatchProcessor ts = new TextBatchProcessor() {
                    public int processTextBatch(BaseDocument doc, int offset, 
                                                int stopOffset, boolean direction) {
                        try {
                            int[] blocks = getTokenBlocks(offset, stopOffset, getBracketSkipTokens());
                            return findOutsideBlocks(bf, offset, stopOffset, blocks);
                        } catch (BadLocationException ex) {
                        }
                        // A BadLocationException counts as no match.
                        return -1;
                    }
                };

                if (bf.isForward()) {
                    pos = getDocument().processText(ts, off, -1);
                } else {
                    pos = getDocument().processText(ts, off + 1, 0);
                }
            }
        }

        // A match is returned as the one-character range pos to pos + 1.
        return (pos != -1) ? new int[] {pos, pos + 1} : null;
    }

}
