package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's Finder: a search run over chars of a document. */
public interface Finder {
    void reset();

    /** Returns the offset where it found, or a value to go on. */
    int find(int bufferStartPos, char[] buffer, int offset1, int offset2, int reqPos, int limitPos);

    boolean isFound();
}
