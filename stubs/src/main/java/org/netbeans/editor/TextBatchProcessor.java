package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's TextBatchProcessor: visits lines of a text. */
public interface TextBatchProcessor {
    /** Returns -1 to go on, or an offset to stop at. */
    int processTextBatch(BaseDocument doc, int startPos, int endPos, boolean lastBatch);
}
