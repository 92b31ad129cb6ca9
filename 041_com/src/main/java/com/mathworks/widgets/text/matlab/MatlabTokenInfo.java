/*
 * Holds the lexed tokens of one span of text as parallel arrays of token codes, lengths and
 * absolute start offsets, plus the lexer state reached at the end of the span. Offsets are worked
 * out once at construction by adding up lengths from startOffset. modifyOffsets can later shift
 * them all together.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.util.IntBuffer;

public final class MatlabTokenInfo {
    private final int[] fTokens;
    private final int[] fTokenOffsets;
    private final int[] fTokenLengths;
    private final MatlabState fState;

    public MatlabTokenInfo(final IntBuffer tokens, final IntBuffer tokenLengths, final MatlabState state, final int startOffset) {
        assert tokens.length() == tokenLengths.length() : ("Expected tokens.length() " + tokens.length() 
                + " to equal tokenLengths.length() " + tokenLengths.length());
        fTokens = tokens.toArray();
        fTokenLengths = tokenLengths.toArray();
        assert fTokens.length == tokens.length();
        final int count = fTokens.length;
        fTokenOffsets = new int[count];
        // With no tokens the given state is dropped, so getNewState returns null for an empty
        // span.
        if (count > 0) {
            fTokenOffsets[0] = startOffset;
            fState = state;
        } else {
            fState = null;
        }
        // Each offset is the previous offset plus the previous token's length. For example,
        // startOffset 10 with lengths 3, 4 and 2 gives offsets 10, 13 and 17.
        for (int i = 1; i < tokenLengths.length(); i++) {
            final int prevLength = tokenLengths.getAt(i - 1);
            fTokenOffsets[i] = fTokenOffsets[i - 1] + prevLength;
        }
    }
    
    public int getNumTokens() {
        return fTokens.length;
    }

    public MatlabState getNewState() {
        return fState;
    }
    
    /**
     * Adds delta to every start offset, keeping their spacing; token codes and lengths stay
     * unchanged.
     */
    public void modifyOffsets(final int delta) {
        for (int i = 0; i < fTokenOffsets.length; i++) {
            fTokenOffsets[i] = fTokenOffsets[i] + delta;
        }
    }

    /**
     * Index i must be between 0 and getNumTokens() - 1; outside that range these getters throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getOffset(final int i) {
        return fTokenOffsets[i];
    }

    public int getToken(final int i) {
        return fTokens[i];
    }

    public int getTokenLength(final int i) {
        return fTokenLengths[i];
    }
}
