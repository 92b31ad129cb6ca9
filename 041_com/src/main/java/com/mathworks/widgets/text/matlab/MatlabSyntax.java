/*
 * Adapts MatlabLexer to the NetBeans Syntax tokenizer used for colouring. Each load lexes the
 * buffer into a MatlabTokenInfo, and parseToken then returns one TokenID at a time by finding the
 * token that covers the current offset. The state reached after lexing becomes fStartState;
 * storeState records it in a line's MatlabStateInfo, loadState restores it, and compareState uses
 * it to detect where stored states differ. With copyLoadBuffer set, load only copies the text, the
 * first parseToken lexes it, and relocate re-lexes the scanned part of the copy together with
 * appended text.
 */
package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * Syntax implementation that is needed to do colorizing
 * 
 */
public class MatlabSyntax extends Syntax {

    private final MatlabLexer fLexer;

    private final MatlabTokenManager fManager;

    private final boolean fCopyLoadBuffer;

    /**
     * State at the start of the next text to lex; replaced by the token info's new state after
     * each lexing step.
     */
    private MatlabState fStartState;

    /**
     * State at the start of the copied load buffer, kept so the copy can be lexed later or
     * re-lexed in relocate.
     */
    private MatlabState fLoadStartState;

    private char[] fLoadBuffer = null;

    /**
     * Start offset of the copy within the loaded array; tokens lexed from the copy are shifted by
     * it so they line up with that array.
     */
    private int fStartLoadOffset = -1;

    /**
     * -1 until a token is consumed from a copied buffer; afterwards it is the offset just past the
     * last consumed token.
     */
    private int fScannedOffset = -1;

    /**
     * Search hint for parseToken: the index after the last returned token, reset to 0 whenever new
     * token info is built or a state is loaded.
     */
    private int fNextArrayIndex = 0;

    private MatlabTokenInfo fTokenInfo;

    /**
     * True between a copying load and the first parseToken, while fTokenInfo does not yet cover
     * the copied text.
     */
    private boolean fLoadDidntScan = false;

    private final MatlabState fInitialState;


    public MatlabSyntax(final MatlabTokenManager manager, final MatlabLexer lexer,
            final TokenContextPath contextPath, final MatlabState initialState,
            final boolean copyLoadBuffer) {
        super();

        if (manager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }

        if (lexer == null) {
            throw new IllegalArgumentException("'lexer' cannot be null");
        }

        if (contextPath == null) {
            throw new IllegalArgumentException("'contextPath' cannot be null");
        }

        if (initialState == null) {
            throw new IllegalArgumentException("'initialState' cannot be null");
        }

        fManager = manager;
        fLexer = lexer;
        tokenContextPath = contextPath;
        fCopyLoadBuffer = copyLoadBuffer;
        fInitialState = initialState;
    }

    /**
     * Relocate the syntax. This is necessary when the buffer that is being
     * tokenized for lines has content appended to the end of it. Then, this
     * content needs to be tokenized too.
     * 
     */
    public final void relocate(final char[] relocBuffer, final int relocOffset, final int relocLen,
            final boolean doNotParseNow, final int preloadOffset) {
        assert (fCopyLoadBuffer) : "relocate() should never be called if copyLoadBuffer is false";
        super.relocate(relocBuffer, relocOffset, relocLen, doNotParseNow, preloadOffset);
        fLoadDidntScan = false;
        if (relocLen > 0) {
            if ((fLoadBuffer != null) && (fScannedOffset > fStartLoadOffset)) {
                // Example: the copy began at 100 and tokens were consumed up to 130, so those 30
                // chars are lexed before the relocated text; with relocOffset 10 the shift is -20,
                // placing the copied part at -20..10 and the new text at 10.
                fTokenInfo = fLexer.tokenizeLines(fLoadStartState, fLoadBuffer, 0, fScannedOffset
                        - fStartLoadOffset, relocBuffer, relocOffset, relocLen);
                fTokenInfo.modifyOffsets(relocOffset - fScannedOffset + fStartLoadOffset);
            } else if ((fLoadBuffer != null) && (fScannedOffset == -1)) {
                fTokenInfo = fLexer.tokenizeLines(fLoadStartState, relocBuffer, relocOffset,
                        relocLen);
                fNextArrayIndex = 0;
            } else {
                fTokenInfo = fLexer.tokenizeLines(fStartState, relocBuffer, relocOffset,
                        relocLen);
                fNextArrayIndex = 0;
            }
            // The copy is dropped, so a later relocate without a new load takes the last branch.
            fLoadBuffer = null;
            fStartState = fTokenInfo.getNewState();
        }
    }

    public final int compareState(final StateInfo info) {
        // Returns 1 (different) when the stored MatlabState does not match the current one; only
        // on a match does the base class compare its own fields.
        if ((info == null) || !(((MatlabStateInfo) info).getMatlabState().isEqual(fStartState))) {
            return 1; // states do not match or inconsistent info
        }
        return super.compareState(info);
    }

    /**
     * Used when the lexical state at the start of each line is stored in case
     * the
     * lexing buffer will have to be resynchronized later.
     * 
     */
    public final void storeState(final StateInfo info) {
        super.storeState(info);
        final MatlabStateInfo matInfo = (MatlabStateInfo) info;
        // fStartState is the state at the end of the last lexed text, so it only fits this
        // position once offset has reached stopOffset, as the assertion checks.
        matInfo.setMatlabState(fStartState);

        assert (offset == stopOffset) : "Error case in store state. Offset: " + offset
                + " StopOffset: " + stopOffset + " Please report.";
    }

    /**
     * Create the initial StateInfo object
     * 
     */
    public final StateInfo createStateInfo() {
        return new MatlabStateInfo();
    }

    /**
     * Update the lexer's MatlabState to a previously-stored state
     * 
     */
    public final void loadState(final StateInfo info) {
        super.loadState(info);
        fStartState = ((MatlabStateInfo) info).getMatlabState();
        fNextArrayIndex = 0;
    }

    /**
     * Performs the lexing that a copying load deferred: tokens start at 0 within the copy and are
     * shifted by fStartLoadOffset.
     */
    private void verifyLoadScanned() {
        if (fLoadDidntScan) {
            fTokenInfo = fLexer.tokenizeLines(fLoadStartState, fLoadBuffer, 0, fLoadBuffer.length);
            fTokenInfo.modifyOffsets(fStartLoadOffset);
            fStartState = fTokenInfo.getNewState();
            fNextArrayIndex = 0;
            fLoadDidntScan = false;
        }
    }

    /**
     * Succeeds only if the token at calculatedIndex spans offset, and then moves offset to the
     * token's end; otherwise it returns null and changes nothing. Example: a token at 10 with
     * length 4 matches offset 12, and offset becomes 14.
     */
    private TokenID checkCurrentToken(final int calculatedIndex) {
        final int start = fTokenInfo.getOffset(calculatedIndex);
        final int end = start + fTokenInfo.getTokenLength(calculatedIndex);
        if ((start <= offset) && (end > offset)) {
            final int code = fTokenInfo.getToken(calculatedIndex);
            offset = end;
            if (fLoadBuffer != null) {
                // Tracked only while a copy is held, for use by relocate.
                fScannedOffset = offset;
            }
            fNextArrayIndex = calculatedIndex + 1;
            final TokenID id = fManager.getTokenID(code);

            // Consecutive bad character tokens are merged into the first one
            if (fManager.isBadCharacterToken(id)) {
                // Following bad character tokens are absorbed until a different token, stopOffset
                // or the last token is reached, so the caller sees one token.
                if ((offset < stopOffset)
                        && ((calculatedIndex + 1) < fTokenInfo.getNumTokens())) {
                    int index = calculatedIndex + 1;
                    int tcode = fTokenInfo.getToken(index);
                    TokenID nextId = fManager.getTokenID(tcode);
                    while (fManager.isBadCharacterToken(nextId) && (offset < stopOffset)) {
                        offset += fTokenInfo.getTokenLength(index);

                        fNextArrayIndex = index + 1;
                        index++;
                        if (index < fTokenInfo.getNumTokens()) {
                            tcode = fTokenInfo.getToken(index);
                            nextId = fManager.getTokenID(tcode);
                        } else {
                            break;
                        }
                    }
                }
            }

            return id;
        }
        return null;
    }

    /**
     * Get the current token and increment the current token index
     * 
     */
    protected final TokenID parseToken() {
        verifyLoadScanned();
        if (offset < stopOffset) {
            assert (fTokenInfo != null) : "in parse token but fTokenInfo null";
            final int numTokenhs = fTokenInfo.getNumTokens();
            int index;
            // A valid hint is tried first; otherwise the offset, capped at the last index, serves
            // as the starting guess.
            if ((fNextArrayIndex >= 0) && (fNextArrayIndex <= (numTokenhs - 1))) {
                index = fNextArrayIndex;
            } else {
                index = Math.min(offset, numTokenhs - 1);
            }
            int searchIndex = 0;
            boolean checkDirect = false;
            // The index is halved until a token is found that ends at or before offset, and the
            // linear scan then starts just after it. Example: with no hint and offset 40, indexes
            // 40, 20 and 10 are tried. If the index reaches 0, the scan starts from token 0.
            while (!checkDirect && (index > 0)) {

                TokenID tid = checkCurrentToken(index);
                if (tid != null) {
                    return tid;
                }

                final int start = fTokenInfo.getOffset(index);
                final int end = start + fTokenInfo.getTokenLength(index);
                if (start <= offset) {
                    if (end <= offset) {
                        searchIndex = index + 1;
                        checkDirect = true;
                        continue;
                    }
                }
                index /= 2;
            }

            for (int i = searchIndex; i < numTokenhs; i++) {
                TokenID tid = checkCurrentToken(i);
                if (tid != null) {
                    return tid;
                }
            }

            // No token covers offset, so one character is skipped and reported as an identifier to
            // keep parsing moving.
            offset += 1;
            return fManager.getIdentifierToken();
        }
        // null marks the end of the current buffer for the caller.
        return null;
    }

    public final void load(final StateInfo info, final char[] buffer, final int offset,
            final int len, final boolean lastBuffer, final int position) {
        super.load(info, buffer, offset, len, lastBuffer, position);

        if (len > 0) {
            // The caller's array is copied because relocate may later re-lex the scanned text with
            // a new buffer; lexing waits for parseToken.
            if (fCopyLoadBuffer) {
                fLoadStartState = fStartState;
                fLoadBuffer = new char[len];
                fStartLoadOffset = offset;
                fScannedOffset = -1;
                System.arraycopy(buffer, offset, fLoadBuffer, 0, len);
                fLoadDidntScan = true;
            } else {
                fTokenInfo = fLexer.tokenizeLines(fStartState, buffer, offset, len);
                fStartState = fTokenInfo.getNewState();
                fNextArrayIndex = 0;
                fLoadDidntScan = false;
            }
        } else {
            // An empty load clears any pending copy, so neither relocate nor verifyLoadScanned
            // uses stale text.
            fLoadBuffer = null;
            fLoadDidntScan = false;
        }
    }

    /**
     * Load with an empty state.
     * 
     */
    public void loadInitState() {
        super.loadInitState();
        // Restores the state given to the constructor, and resets the hint so the next parseToken
        // searches afresh.
        fStartState = fInitialState;
        fNextArrayIndex = 0;
    }
}
