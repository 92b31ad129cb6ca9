package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's TokenProcessor: receives the tokens of a text. */
public interface TokenProcessor {
    /** Returns whether to go on. */
    boolean token(TokenID tokenID, TokenContextPath tokenContextPath, int tokenBufferOffset, int tokenLength);

    int eot(int offset);

    void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer);
}
