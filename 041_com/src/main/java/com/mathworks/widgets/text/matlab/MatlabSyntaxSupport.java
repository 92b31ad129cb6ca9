package com.mathworks.widgets.text.matlab;

import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * Implementation of SyntaxSupport methods not handled by EditorKit. Extends
 * ExtSyntaxSupport and implements findMatchingBlock and getTokenID.
 * 
 */
public final class MatlabSyntaxSupport extends ExtSyntaxSupport {

    /**
     * Caches keyed by the document offset of a bracket or keyword. The value is [start, end) of
     * the match, or null when none was found; containsKey treats a cached null as a hit. Both maps
     * are cleared on every document change.
     */
    private final Map<Integer, int[]> fTokenForwardsMap = new HashMap<>();

    private final Map<Integer, int[]> fTokenBackwardsMap = new HashMap<>();

    private final MatlabTokenManager fManager;

    public MatlabSyntaxSupport(final BaseDocument doc, final MatlabTokenManager manager) {
        super(doc);
        if (manager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }

        fManager = manager;
    }

    /**
     * Get token ID for the token at the specified position in the document. If
     * there is a token which covers the position it's ID is returned. If there
     * is no such token the next token after that position is returned.
     * 
     */
    public final TokenID getTokenID(final int offset) throws BadLocationException {

        /*
         * Only tokenize up to 5 lines ahead of the given offset instead of
         * the entire document.
         */

        final FirstTokenTP firstTokenTP = new FirstTokenTP(this);
        final int currLine = Utilities.getLineOffset(getDocument(), offset);
        final int docEndLine = Utilities.getLineOffset(getDocument(), getDocument().getLength());
        final int lookahead = 5;

        final int endOffset;
        if (docEndLine > currLine + lookahead) {
            endOffset = Utilities.getRowStartFromLineOffset(getDocument(), currLine + lookahead);
        } else {
            endOffset = getDocument().getLength();
        }

        tokenizeText(firstTokenTP, offset, endOffset, true);
        return firstTokenTP.getTokenID();
    }

    /**
     * Find position of the matching block that corresponds to the block start or
     * end which begins or ends on the given offset. A "block" here is either a
     * statement start/mid/end, or a bracket. The returned array holds
     * [startOfMatchingBlock, endOfMatchingBlock], or is null if no matching
     * keyword/bracket could be found.
     * 
     * @param cached
     *            - whether to use the caching implementation
     * 
     */
    public final int[] findMatchingBlock(final int offset, final boolean cached)
            throws BadLocationException {

        // try to find the matching brackets
        int[] ret = findMatchingBracket(offset, cached);

        // if that was fruitless, try to find the matching keyword
        if (ret == null) {
            // Keyword matching is tried only when the bracket search returned null, including a
            // null taken from the cache.
            final TokenID curr = MatlabTokenUtils.getTokenID(getDocument(), offset);
            if (fManager.isStatementBlockEnd(curr)) {
                ret = findMatchingKeywordPos(SearchType.STMT_START_FOR_END, offset);

            } else if (fManager.isStatementBlockStart(curr)) {
                ret = findMatchingKeywordPos(SearchType.END_FOR_STMT_START, offset);

            } else if (fManager.isMidStatementStart(curr)) {
                ret = findMatchingKeywordPos(SearchType.STMT_START_FOR_MID, offset);
            }
        }

        return ret;
    }

    private int[] findMatchingBracket(final int offset, final boolean cached)
            throws BadLocationException {

        int[] ret = null;
        // Reads the single char at offset, so offset must lie inside the document.
        final char ch = getDocument().getChars(offset, 1)[0];
        final BracketFinder sup = getMatchingBracketFinder(ch);

        if (sup != null) {
            // The cached path uses the document's finder. The other path runs a batch processor
            // that skips text inside getBracketSkipTokens tokens.
            if (cached) {
                if (sup.isForward()) {
                    // Forward searches start at offset with limit -1. Backward searches start at
                    // offset + 1 and run down to 0.
                    ret = fTokenForwardsMap.containsKey(offset) ? fTokenForwardsMap.get(offset)
                            : storeInfo(offset, getDocument().find(sup, offset, -1),
                                    fTokenForwardsMap);

                } else {
                    ret = fTokenBackwardsMap.containsKey(offset) ? fTokenBackwardsMap.get(offset)
                            : storeInfo(offset, getDocument().find(sup, offset + 1, 0),
                                    fTokenBackwardsMap);
                }
            } else {
                final TextBatchProcessor tbp = new TextBatchProcessor() {
                    @Override
                    public int processTextBatch(final BaseDocument doc, final int startPos,
                            final int endPos, final boolean lastBatch) {
                        try {
                            final int[] blocks = getTokenBlocks(startPos, endPos,
                                    getBracketSkipTokens());
                            return findOutsideBlocks(sup, startPos, endPos, blocks);
                        } catch (final BadLocationException e) {
                            Log.logException(e);
                        }
                        // -1 means no match, and that is also the result when tokens cannot be
                        // read.
                        return -1;
                    }
                };
                if (sup.isForward()) {
                    ret = fTokenForwardsMap.containsKey(offset) ? fTokenForwardsMap.get(offset)
                            : storeInfo(offset, getDocument().processText(tbp, offset, -1),
                                    fTokenForwardsMap);
                } else {
                    ret = fTokenBackwardsMap.containsKey(offset) ? fTokenBackwardsMap.get(offset)
                            : storeInfo(offset, getDocument().processText(tbp, offset + 1, 0),
                                    fTokenBackwardsMap);
                }
            }
        }
        return ret;
    }

    /**
     * Maps every char offset of the keyword to the same pair. For an "end" at 100, keys 100, 101
     * and 102 all hit the cache.
     */
    private static int[] storeInfo(final TokenItem btk, final TokenItem mtk,
            final Map<Integer, int[]> map) {
        assert (btk != null);
        int[] matchedPair = null;
        if (mtk != null) {
            matchedPair = new int[] { mtk.getOffset(), mtk.getOffset() + mtk.getImage().length() };
        }

        final int btkOffset = btk.getOffset();
        for (int i = 0; i < btk.getImage().length(); i++) {
            map.put(btkOffset + i, matchedPair);
        }
        return matchedPair;
    }

    /**
     * Brackets are one char, so the pair is [pos, pos + 1]. A failed search (-1) is cached as
     * null.
     */
    private static int[] storeInfo(final int offset, final int pos, final Map<Integer, int[]> map) {
        int[] matchedPair = null;
        if (pos != -1) {
            matchedPair = new int[] { pos, pos + 1 };
        }
        map.put(offset, matchedPair);
        return matchedPair;

    }


    private static enum SearchType {
        STMT_START_FOR_MID, STMT_START_FOR_END, END_FOR_STMT_START;
    }

    private int[] findMatchingKeywordPos(final SearchType type, final int offset)
            throws BadLocationException {

        // Only END_FOR_STMT_START uses the forward map. Both statement-start searches share the
        // backward map with backward bracket searches.
        final Map<Integer, int[]> map = getTokenMap(type == SearchType.END_FOR_STMT_START);

        // check whether we already have the match in the cache
        if (map.containsKey(offset)) {
            return map.get(offset);
        }

        final TokenItem curr = MatlabTokenUtils.getToken(getDocument(), offset);
        if (curr == null) {
            Log.log("Token at current position is null in findMathingKeywordPos");
            if (Log.isLogging()) {
                Thread.dumpStack();
            }
            // A null token is logged and returns null without caching.
            return null;
        }

        final TokenItem matching;
        if (type == SearchType.STMT_START_FOR_END) {
            matching = fManager.findStatementStartForEnd(curr);
        } else if (type == SearchType.STMT_START_FOR_MID) {
            matching = fManager.findStatementStartForMid(curr);
        } else {
            matching = fManager.findEndForStatementStart(curr);
        }

        return storeInfo(curr, matching, map);
    }

    public Map<Integer, int[]> getTokenMap(final boolean forwardMap) {
        return forwardMap ? fTokenForwardsMap : fTokenBackwardsMap;
    }

    protected final void documentModified(final DocumentEvent evt) {
        super.documentModified(evt);

        // Any edit shifts offsets, so both caches are emptied.
        fTokenBackwardsMap.clear();
        fTokenForwardsMap.clear();
    }

    public final TokenID[] getBracketSkipTokens() {
        return fManager.getBracketSkipTokens();
    }
    
}
