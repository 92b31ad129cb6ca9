package org.netbeans.editor.ext;

import java.io.IOException;
import java.io.Writer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/**
 * Stands in for the early NetBeans editor library's FormatWriter: the tokens of the text up to the
 * end of the lines being formatted, which format layers change (they see the lines above and
 * indent the lines of the block); the formatter then puts the changed text back.
 */
public final class FormatWriter extends Writer {
    private final ExtFormatter formatter;
    private final Document doc;
    private final int offset;
    private final int endOffset;
    private final boolean indentOnly;
    private int chainStartOffset;
    private String originalText = "";
    ExtTokenItem first;

    FormatWriter(ExtFormatter formatter, Document doc, int offset, int endOffset, boolean indentOnly)
        throws BadLocationException {
        this.formatter = formatter;
        this.doc = doc;
        this.offset = offset;
        this.endOffset = Math.max(offset, endOffset);
        this.indentOnly = indentOnly;
        buildChain();
    }

    /** Reads the tokens from the start of the text to the end of endOffset's line (one running on is cut there). */
    private void buildChain() throws BadLocationException {
        javax.swing.text.Element root = doc.getDefaultRootElement();
        int ls = root.getElement(root.getElementIndex(offset)).getStartOffset();
        int le = Math.min(doc.getLength(), root.getElement(root.getElementIndex(endOffset)).getEndOffset());
        String text = doc.getText(0, doc.getLength());
        Syntax syntax = (doc instanceof BaseDocument) ? ((BaseDocument) doc).getFreeSyntax() : new Syntax();
        char[] chars = text.toCharArray();
        syntax.load(null, chars, 0, chars.length, true, chars.length);
        ExtTokenItem last = null;
        chainStartOffset = -1;
        int chainEnd = ls;
        TokenID id;
        while ((id = syntax.nextToken()) != null) {
            int to = syntax.getTokenOffset();
            int tl = syntax.getTokenLength();
            if (to >= le && chainStartOffset >= 0) break;
            if (to < le && to + tl > le) tl = le - to;
            if (chainStartOffset < 0) chainStartOffset = to;
            ExtTokenItem t = new ExtTokenItem(this, id, syntax.getTokenContextPath(), text.substring(to, to + tl));
            if (last == null) first = t; else { last.next = t; t.previous = last; }
            last = t;
            chainEnd = to + tl;
        }
        if (chainStartOffset < 0) chainStartOffset = ls;
        originalText = text.substring(chainStartOffset, Math.max(chainStartOffset, chainEnd));
    }

    int getChainStartOffset() {
        return chainStartOffset;
    }

    String getOriginalText() {
        return originalText;
    }

    String getChainText() {
        StringBuilder sb = new StringBuilder();
        for (ExtTokenItem t = first; t != null; t = t.next) sb.append(t.image);
        return sb.toString();
    }

    public Document getDocument() {
        return doc;
    }

    public ExtFormatter getFormatter() {
        return formatter;
    }

    /** The offset the formatting starts at. */
    public int getOffset() {
        return offset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public boolean isIndentOnly() {
        return indentOnly;
    }

    public TokenItem getLastToken() {
        ExtTokenItem t = first;
        while (t != null && t.next != null) t = t.next;
        return t;
    }

    /** The position of the char at the format start offset. */
    public FormatTokenPosition getFormatStartPosition() {
        int o = chainStartOffset;
        for (ExtTokenItem t = first; t != null; t = t.next) {
            int l = t.image.length();
            if (offset < o + l) return new FormatTokenPosition(t, Math.max(0, offset - o), null);
            o += l;
        }
        return new FormatTokenPosition(null, 0, null);
    }

    public FormatTokenPosition getTextStartPosition() {
        return new FormatTokenPosition(first, 0, null);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        throw new IOException("FormatWriter takes no text");
    }

    public void flush() {
    }

    public void close() {
    }
}
