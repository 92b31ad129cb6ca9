package org.netbeans.editor;

import javax.swing.text.BadLocationException;

/**
 * Stands in for the early NetBeans editor library's SyntaxSupport: runs the document's syntax over
 * its text and hands the tokens to a TokenProcessor.
 */
public class SyntaxSupport {
    private final BaseDocument doc;

    public SyntaxSupport(BaseDocument doc) {
        this.doc = doc;
        doc.addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                documentModified(e);
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                documentModified(e);
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
    }

    /** Told of every insert and removal in the document (for caches kept by subclasses). */
    protected void documentModified(javax.swing.event.DocumentEvent evt) {
    }

    public final BaseDocument getDocument() {
        return doc;
    }

    /** Scans the text from the start of the document up to endOffset; returns the offset it stopped at. */
    public int tokenizeText(TokenProcessor tp, int startOffset, int endOffset, boolean forceLastBuffer)
        throws BadLocationException {
        if (endOffset < 0) endOffset = doc.getLength();
        doc.readLock();
        try {
            char[] chars = doc.getChars(0, endOffset);
            Syntax s = doc.getFreeSyntax();
            s.load(null, chars, 0, chars.length, true, endOffset);
            tp.nextBuffer(chars, 0, chars.length, 0, 0, true);
            TokenID id;
            while ((id = s.nextToken()) != null) {
                int to = s.getTokenOffset();
                if (to + s.getTokenLength() <= startOffset) continue;
                if (!tp.token(id, s.getTokenContextPath(), to, s.getTokenLength())) {
                    return to;
                }
            }
            return tp.eot(s.getOffset());
        } finally {
            doc.readUnlock();
        }
    }

    public int[] getTokenBlocks(int startPos, int endPos, TokenID[] tokenIDs) throws BadLocationException {
        if (startPos > endPos) {
            int t = startPos;
            startPos = endPos;
            endPos = t;
        }
        final java.util.Set<TokenID> wanted = new java.util.HashSet<TokenID>(java.util.Arrays.asList(tokenIDs));
        final java.util.List<Integer> blocks = new java.util.ArrayList<Integer>();
        final int s = startPos;
        final int e = endPos;
        tokenizeText(new TokenProcessor() {
            public boolean token(TokenID id, TokenContextPath tcp, int off, int len) {
                if (off >= e) return false;
                if (wanted.contains(id)) {
                    int bs = Math.max(off, s);
                    int be = Math.min(off + len, e);
                    if (!blocks.isEmpty() && blocks.get(blocks.size() - 1) == bs) {
                        blocks.set(blocks.size() - 1, be);
                    } else {
                        blocks.add(bs);
                        blocks.add(be);
                    }
                }
                return true;
            }

            public int eot(int offset) {
                return offset;
            }

            public void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer) {
            }
        }, startPos, endPos, true);
        int[] r = new int[blocks.size()];
        for (int i = 0; i < r.length; i++) r[i] = blocks.get(i);
        return r;
    }

    public boolean isIdentifier(String word) {
        if (word == null || word.length() == 0) return false;
        for (int i = 0; i < word.length(); i++) {
            if (!doc.isIdentifierPart(word.charAt(i))) return false;
        }
        return true;
    }

    public int findInsideBlocks(Finder finder, int startPos, int limitPos, int[] blocks) throws BadLocationException {
        for (int i = 0; i + 1 < blocks.length; i += 2) {
            int r = doc.find(finder, Math.max(startPos, blocks[i]), Math.min(limitPos, blocks[i + 1]));
            if (r >= 0) return r;
        }
        return -1;
    }

    public int findOutsideBlocks(Finder finder, int startPos, int limitPos, int[] blocks) throws BadLocationException {
        if (startPos > limitPos) {
            // backward: the gaps between the blocks from the end
            int pos = startPos;
            for (int i = blocks.length - 2; i >= 0; i -= 2) {
                if (blocks[i + 1] < pos) {
                    int r = doc.find(finder, pos, Math.max(limitPos, blocks[i + 1]));
                    if (r >= 0) return r;
                }
                pos = Math.min(pos, blocks[i]);
            }
            return (pos > limitPos) ? doc.find(finder, pos, limitPos) : -1;
        }
        int pos = startPos;
        for (int i = 0; i + 1 < blocks.length; i += 2) {
            if (blocks[i] > pos) {
                int r = doc.find(finder, pos, Math.min(limitPos, blocks[i]));
                if (r >= 0) return r;
            }
            pos = Math.max(pos, blocks[i + 1]);
        }
        return (pos < limitPos) ? doc.find(finder, pos, limitPos) : -1;
    }
}
