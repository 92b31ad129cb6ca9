package com.mathworks.widgets.text.mcode;

import java.util.Iterator;
import java.util.List;

/**
 * The tokens of one batch of M code lexed by <code>MLexer.tokenizeLines</code>, with the lexer
 * state after the batch.
 *
 * Each int[] of the list is the filled part of the native lexer's token array for one line: a
 * (length, token id) pair per token, so that the array's last entry is the id of the line's last
 * token, as <code>MLexer</code> reads it. The count given is the number of ints over all lines.
 * Offsets are derived from the lengths: each token starts where the previous one ends, the first
 * at the start offset of the batch.
 */
public class MTokenInfo {

    private final int[] fTokens;
    private final int[] fTokenLengths;
    private final int[] fTokenOffsets;
    private final MState fNewState;

    public MTokenInfo(List tokenLists, MState newState, int totalCount, int startOffset) {
        int numTokens = totalCount / 2;
        fTokens = new int[numTokens];
        fTokenLengths = new int[numTokens];
        fTokenOffsets = new int[numTokens];
        fNewState = newState;
        int t = 0;
        int offset = startOffset;
        for (Iterator it = tokenLists.iterator(); it.hasNext();) {
            int[] line = (int[]) it.next();
            for (int i = 0; i + 1 < line.length && t < numTokens; i += 2, t++) {
                fTokenLengths[t] = line[i];
                fTokens[t] = line[i + 1];
                fTokenOffsets[t] = offset;
                offset += line[i];
            }
        }
    }

    public int getNumTokens() {
        return fTokens.length;
    }

    public MState getNewState() {
        return fNewState;
    }

    /** The token ids; callers read them, and may relocate the offsets in place. */
    public int[] getTokenArray() {
        return fTokens;
    }

    public int[] getTokenOffset() {
        return fTokenOffsets;
    }

    public int[] getTokenLength() {
        return fTokenLengths;
    }

    public int getToken(int i) {
        return fTokens[i];
    }

    public int getOffset(int i) {
        return fTokenOffsets[i];
    }

    public int getTokenLength(int i) {
        return fTokenLengths[i];
    }

    public void printInfo() {
        System.out.println("Number of tokens: " + getNumTokens() + ", new state: " + fNewState);
    }

    public void printTokenArray() {
        for (int i = 0; i < fTokens.length; i++) {
            System.out.println(i + ": token " + fTokens[i] + " offset " + fTokenOffsets[i]
                               + " length " + fTokenLengths[i]);
        }
    }
}
