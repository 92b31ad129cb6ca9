/*
 * Finds the text range that matches a bracket or block keyword at a document offset and caches
 * each answer by offset. findMatchingBlock tries bracket matching first and, only when that yields
 * nothing, classifies the token under the offset as a block end, block start or mid-block keyword
 * and searches the token stream for its partner. Results sit in four offset-keyed maps holding a
 * two-element {start, end} range or null for no match, and every document change empties all of
 * them.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.TokenProcessor;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MSyntaxSupport extends ExtSyntaxSupport {
    private enum SearchType {
        STMT_START_FOR_MID, STMT_START_FOR_END, END_FOR_STMT_START
    }

    /**
     * Keyed by offset; a key mapped to null records a search that found nothing, which is why
     * lookups test containsKey rather than checking get for null. The keyword search shares these
     * two maps with the token-aware bracket search.
     */
    private final Map<Integer, int[]> fTokenForwardsMap = new HashMap<Integer, int[]>();
    private final Map<Integer, int[]> fTokenBackwardsMap = new HashMap<Integer, int[]>();
    /**
     * Simple bracket searches do not skip comments or strings, so their results are cached apart.
     */
    private final Map<Integer, int[]> fSimpleForwardsMap = new HashMap<Integer, int[]>();
    private final Map<Integer, int[]> fSimpleBackwardsMap = new HashMap<Integer, int[]>();

    public MSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    /**
     * Any edit shifts offsets, so every cached range could point at the wrong text; all four
     * caches are emptied before the next lookup.
     */
    protected void documentModified(DocumentEvent evt) {
        super.documentModified(evt);
        fTokenBackwardsMap.clear();
        fTokenForwardsMap.clear();
        fSimpleBackwardsMap.clear();
        fSimpleForwardsMap.clear();
    }

    /**
     * Tokenizing stops at the first token that is not an identifier, so this is true only when the
     * range's first token is an identifier; an empty range gives false.
     */
    public boolean isIdentifier(int startOffset, int endOffset) throws BadLocationException {
        IdentifierTP tp = new IdentifierTP(getIdentifierTokens());
        tokenizeText(tp, startOffset, endOffset, true);
        return tp.nonEmpty;
    }

    class IdentifierTP implements TokenProcessor {
        private char[] buffer;
        private TokenID[] identifierTokens;
        boolean nonEmpty = false;

        IdentifierTP(TokenID[] identifierTokens) {
            this.identifierTokens = identifierTokens;
        }

        /**
         * Returning false ends tokenizing, so the processor only keeps going while identifier
         * tokens follow one another.
         */
        public boolean token(TokenID tokenID, TokenContextPath tokenContextPath,
                int tokenBufferOffset, int tokenLength) {
            for (TokenID token : identifierTokens) {
                if (tokenID == token) {
                    nonEmpty = true;
                    return true;
                }
            }
            return false;
        }

        public int eot(int offset) {
            return 0;
        }

        public void nextBuffer(char[] buffer, int offset, int len, int startPos,
                int preScan, boolean lastBuffer) {
            this.buffer = buffer;
        }
    }

    private static final TokenID[] BRACKET_SKIP_TOKENS = new TokenID[]{MTokenContext.LINE_COMMENT,
            MTokenContext.BLKCOM, MTokenContext.BLKEND, MTokenContext.BLKSTART,
            MTokenContext.CPAD, MTokenContext.PRAGMA, MTokenContext.STRING_LITERAL,
            MTokenContext.DUAL, MTokenContext.INCOMPLETE_STRING_LITERAL};

    public TokenID[] getIdentifierTokens() {
        TokenID[] ids = new TokenID[1];
        ids[0] = MTokenContext.IDENTIFIER;

        return ids;
    }

    public TokenID[] getBracketSkipTokens() {
        return BRACKET_SKIP_TOKENS;
    }

    public TokenID getTokenID(int pos) throws BadLocationException {
        ExtSyntaxSupport.FirstTokenTP tp = new ExtSyntaxSupport.FirstTokenTP(this);
        // Only tokenize up to the next 5 lines for speed
        int line = Utilities.getLineOffset(getDocument(), pos);
        int last = Utilities.getLineOffset(getDocument(), getDocument().getLength());
        int rowStart;
        int lines = 5;
        if (last > line + lines) {
            rowStart = Utilities.getRowStartFromLineOffset(getDocument(), line + lines);
        } else {
            rowStart = getDocument().getLength();
        }

        tokenizeText(tp, pos, rowStart, true);

        return tp.getTokenID();
    }

    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        // Brackets take priority; keyword block matching runs only when the character at offset is
        // no bracket or its match was not found.
        int[] matchingRange = findMatchingBracket(offset, simpleSearch);
        if (matchingRange == null) {
            int tokenId = MTokenUtils.getTokenID(getDocument(), offset);
            if (MTokenUtils.isStatementBlockEnd(tokenId)) {
                matchingRange = findMatchingKeywordPos(SearchType.STMT_START_FOR_END, offset);
            } else if (MTokenUtils.isStatementBlockStart(tokenId)) {
                matchingRange = findMatchingKeywordPos(SearchType.END_FOR_STMT_START, offset);
            } else if (MTokenUtils.isMidStatementStart(tokenId)) {
                matchingRange = findMatchingKeywordPos(SearchType.STMT_START_FOR_MID, offset);
            }
        }

        return matchingRange;
    }

    private int[] findMatchingBracket(int offset, boolean simpleSearch)
            throws BadLocationException {
        int[] matchingBracket = null;
        // Reads the single character at offset; a null finder means it is not a bracket and the
        // result stays null.
        char bracketChar = getDocument().getChars(offset, 1)[0];
        ExtSyntaxSupport.BracketFinder bf = getMatchingBracketFinder(bracketChar);

        if (bf != null) {
            if (simpleSearch) {
                if (bf.isForward()) {
                    matchingBracket = fSimpleForwardsMap.containsKey(offset)
                            ? fSimpleForwardsMap.get(offset)
                            : storeInfo(offset, getDocument().find(bf, offset, -1), fSimpleForwardsMap);
                } else {
                    // The backward search starts at offset + 1 and runs down to 0, so the bracket
                    // at offset is inside the scanned range.
                    matchingBracket = fSimpleBackwardsMap.containsKey(offset)
                            ? fSimpleBackwardsMap.get(offset)
                            : storeInfo(offset, getDocument().find(bf, offset + 1, 0), fSimpleBackwardsMap);
                }
            } else {
                // Each batch first collects the ranges of skip tokens, then searches only outside
                // them, so brackets in comments or strings are never matched; a
                // BadLocationException returns -1 and is cached as no match.
                TextBatchProcessor tbp = new TextBatchProcessor() {
                    public int processTextBatch(final BaseDocument bdoc, int startPos, int endPos,
                            boolean lastBatch) {
                        try {
                            int[] blocks = getTokenBlocks(startPos, endPos, getBracketSkipTokens());

                            return findOutsideBlocks(bf, startPos, endPos, blocks);
                        } catch (BadLocationException e) {
                            return -1;
                        }
                    }
                };
                if (bf.isForward()) {
                    matchingBracket = fTokenForwardsMap.containsKey(offset)
                            ? fTokenForwardsMap.get(offset)
                            : storeInfo(offset, getDocument().processText(tbp, offset, -1), fTokenForwardsMap);
                } else {
                    matchingBracket = fTokenBackwardsMap.containsKey(offset)
                            ? fTokenBackwardsMap.get(offset)
                            : storeInfo(offset, getDocument().processText(tbp, offset + 1, 0), fTokenBackwardsMap);
                }
            }
        }
        return matchingBracket;
    }

    private int[] findMatchingKeywordPos(SearchType stmtFlag, int currPos)
            throws BadLocationException {
        // END_FOR_STMT_START caches in the forward map and the other two search types in the
        // backward map.
        Map<Integer, int[]> tokenMap = getTokenMap(stmtFlag == SearchType.END_FOR_STMT_START);
        if (tokenMap.containsKey(currPos)) {
            return tokenMap.get(currPos);
        }

        // When no token is found the failure is logged and null is returned without caching, so
        // the next call tries again.
        TokenItem tok = MTokenUtils.getToken(getDocument(), currPos);
        if (tok != null) {
            TokenItem start = null;
            if (stmtFlag == SearchType.STMT_START_FOR_END) {
                start = MTokenUtils.findStatementStartForEnd(tok);
            } else if (stmtFlag == SearchType.STMT_START_FOR_MID) {
                start = MTokenUtils.findStatementStartForMid(tok);
            } else {
                start = MTokenUtils.findEndForStatementStart(tok);
            }
            return storeInfo(tok, start, tokenMap);
        } else {
            Log.log("Token at current position is null in findMathingKeywordPos");
            if (Log.isLogging()) {
                Thread.dumpStack();
            }
            return null;
        }
    }

    // stores the range of the match for every position covered by the token
    private static int[] storeInfo(TokenItem matchingPoint, TokenItem match, Map<Integer, int[]> tMap) {
        // Every character position covered by the searched token maps to the same range, so a
        // later lookup from any point inside the keyword hits the cache; e.g. "end" at 100 fills
        // keys 100, 101 and 102.
        assert (matchingPoint != null);
        int[] info = null;
        if (match != null) {
            info = new int[]{match.getOffset(), match.getOffset() + match.getImage().length()};
        }
        int currPos = matchingPoint.getOffset();
        for (int i = 0; i < matchingPoint.getImage().length(); i++) {
            tMap.put(currPos + i, info);
        }
        return info;
    }

    private static int[] storeInfo(int pos, int match, Map<Integer, int[]> mTokenMap) {
        // -1 from the search means no match and is stored as null; a match at 42 is stored as the
        // one-character range {42, 43}.
        int[] info = (match != -1) ? new int[]{match, match + 1} : null;
        mTokenMap.put(pos, info);
        return info;
    }

    private Map<Integer, int[]> getTokenMap(boolean stmtStartFlag) {
        return stmtStartFlag ? fTokenForwardsMap : fTokenBackwardsMap;
    }
}
