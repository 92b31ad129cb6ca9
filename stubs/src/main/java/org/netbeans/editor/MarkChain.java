package org.netbeans.editor;

import javax.swing.text.BadLocationException;

/**
 * Stands in for the early NetBeans editor library's MarkChain: the draw marks of one layer in a
 * document (document marks, shared by all its components), kept in offset order.
 */
public class MarkChain {
    protected final BaseDocument doc;
    protected final String layerName;
    protected MarkFactory.ChainDrawMark chain;

    public MarkChain(BaseDocument doc, String layerName) {
        this.doc = doc;
        this.layerName = layerName;
        doc.addMarkChain(this);
    }

    public final MarkFactory.ChainDrawMark getChain() {
        return chain;
    }

    public final String getLayerName() {
        return layerName;
    }

    /** Adds an activating mark at the offset (kept in offset order); false if one is there already. */
    public boolean addMark(int pos) throws BadLocationException {
        return addMark(pos, false);
    }

    public boolean addMark(int pos, boolean forceAdd) throws BadLocationException {
        MarkFactory.ChainDrawMark m = new MarkFactory.ChainDrawMark(layerName, null);
        m.setActivateLayer(true);
        try {
            if (chain == null || offset(chain) > pos) {
                Utilities.insertMark(doc, m, pos);
                m.next = chain;
                if (chain != null) chain.prev = m;
                chain = m;
                return true;
            }
            MarkFactory.ChainDrawMark c = chain;
            while (c.next != null && offset(c.next) <= pos) c = c.next;
            if (!forceAdd && offset(c) == pos) return false;
            Utilities.insertMark(doc, m, pos);
            c.insertChain(m);
            return true;
        } catch (InvalidMarkException e) {
            return false;
        }
    }

    private static int offset(Mark m) {
        try {
            return m.getOffset();
        } catch (InvalidMarkException e) {
            return -1;
        }
    }

    /** Removes the mark from the chain; false if it is not in it. */
    public boolean removeMark(MarkFactory.ChainDrawMark mark) {
        if (mark == null) return false;
        if (mark == chain) chain = mark.next;
        mark.removeChain();
        return true;
    }

    /** Removes the mark at the offset; false if there is none. */
    public boolean removeMark(int pos) {
        for (MarkFactory.ChainDrawMark c = chain; c != null; c = c.next) {
            if (offset(c) == pos) return removeMark(c);
        }
        return false;
    }

    /** Whether a mark of the chain is at the offset. */
    public boolean isMark(int pos) {
        for (MarkFactory.ChainDrawMark c = chain; c != null; c = c.next) {
            if (offset(c) == pos) return true;
        }
        return false;
    }

    /** The offsets of the chain's marks, in order. */
    public int[] getOffsets() {
        int n = 0;
        for (MarkFactory.ChainDrawMark c = chain; c != null; c = c.next) n++;
        int[] r = new int[n];
        int i = 0;
        for (MarkFactory.ChainDrawMark c = chain; c != null; c = c.next) r[i++] = offset(c);
        return r;
    }
}
