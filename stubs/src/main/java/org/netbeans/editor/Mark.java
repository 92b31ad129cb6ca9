package org.netbeans.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

/**
 * Stands in for the early NetBeans editor library's Mark: a position in a BaseDocument that moves
 * with edits (kept as a javax.swing.text.Position).
 */
public class Mark {
    private final boolean backwardBias;
    private BaseDocument doc;
    private Position pos;

    public Mark() {
        this(false);
    }

    public Mark(boolean backwardBias) {
        this.backwardBias = backwardBias;
    }

    public boolean getBackwardBias() {
        return backwardBias;
    }

    void insert(BaseDocument doc, int offset) throws InvalidMarkException, BadLocationException {
        if (this.doc != null) throw new InvalidMarkException("Mark already inserted");
        this.doc = doc;
        this.pos = doc.createPosition(offset);
    }

    void move(BaseDocument doc, int newOffset) throws InvalidMarkException, BadLocationException {
        if (this.doc == null) {
            insert(doc, newOffset);
        } else {
            this.pos = doc.createPosition(newOffset);
        }
    }

    public boolean isValid() {
        return doc != null;
    }

    public BaseDocument getDocument() {
        return doc;
    }

    public int getOffset() throws InvalidMarkException {
        if (doc == null) throw new InvalidMarkException();
        return pos.getOffset();
    }

    public int getLine() throws InvalidMarkException {
        return doc.getDefaultRootElement().getElementIndex(getOffset());
    }

    public void remove() throws InvalidMarkException {
        if (doc == null) throw new InvalidMarkException();
        doc = null;
        pos = null;
    }

    /** Takes the mark out of its document if it is still in one. */
    public void dispose() {
        doc = null;
        pos = null;
    }

    public int compare(int pos) throws InvalidMarkException {
        return getOffset() - pos;
    }

    public String toString() {
        return (doc == null) ? "Mark[invalid]" : ("Mark[" + pos.getOffset() + "]");
    }
}
