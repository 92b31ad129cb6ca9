/*
 * Lexes one or two char ranges of MATLAB text as a single stream, starting from a given
 * MatlabState. tokenizeLines wraps the ranges in a LexicalBuffer and asks the subclass for a
 * LexicalAccumulator sized by the buffer's total length and seeded with the state's raw bytes. It
 * feeds the accumulator line by line and then builds a MatlabTokenInfo whose offsets are based on
 * the first range's offset. Both overloads are synchronized on the lexer instance, and the initial
 * tokenizer state must be set before it is read.
 */
package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Syntax;

/**
 * Base class for lexing MATLAB lines as they appear in the editor
 * 
 */
public abstract class MatlabLexer {
    public static final int MAX_BUFFER_LENGTH_TO_TOKENIZE = 20000;

    public static final int EXTRA_GROW_SIZE = 200;

    public static final int EXTRA_ERROR_BUFFER_SIZE = 50;

    private MatlabState fInitialTokenizerState;

    /**
     * info must be a MatlabStateInfo, otherwise the cast throws ClassCastException.
     */
    public final boolean isLineContinuation(final Syntax.StateInfo info) {
        return isLineContinuation(((MatlabStateInfo) info).getMatlabState());
    }

    protected void setInitialTokenizerState(final MatlabState fInitialTokenizerState) {
        assert (fInitialTokenizerState != null) : "the given state cannot be null";
        this.fInitialTokenizerState = fInitialTokenizerState;
    }

    public final MatlabState getInitialTokenizerState() {
        assert (fInitialTokenizerState != null) : "setInitialTokenizer state was never called";
        return fInitialTokenizerState;
    }

    public abstract boolean isLineContinuation(MatlabState initState);

    public final synchronized MatlabTokenInfo tokenizeLines(final MatlabState _initState, final char[] chars,
            final int offset, final int length) {
        return tokenizeLines(_initState, chars, offset, length, null, 0, 0);
    }

    /**
     * The second range is lexed as if it followed the first; MatlabSyntax.relocate uses this to
     * join already scanned text with newly appended text.
     */
    public final synchronized MatlabTokenInfo tokenizeLines(final MatlabState _initState, final char[] chars,
            final int offset, final int length, final char[] chars2, final int offset2, final int length2) {

        if (_initState == null) {
            throw new IllegalArgumentException("'initState' cannot be null");
        }

        // A null chars2 with zero length makes this the single-range case used by the shorter
        // overload.
        final LexicalBuffer buffer = new LexicalBuffer(chars, offset, length, chars2, offset2, length2);
        final LexicalAccumulator acc = createLexicalAccumulator(buffer.getTotalSize(), _initState.getState());

        while (buffer.nextLine()) {
            acc.lex(buffer);
        }

        return acc.createTokenInfo(offset);
    }

    protected abstract LexicalAccumulator createLexicalAccumulator(final int maxNumBuffTokens,
            final byte[] initState);
}
