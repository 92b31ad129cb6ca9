package org.netbeans.editor.ext;

import java.util.ArrayList;
import java.util.List;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import org.netbeans.editor.Acceptor;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.Utilities;

/**
 * Stands in for the early NetBeans editor library's ExtFormatter: a formatter that runs its
 * format layers over the tokens up to the end of the lines to format (in a FormatWriter) and puts
 * the changed text back into the document.
 */
public class ExtFormatter extends Formatter {
    private final List<FormatLayer> layers = new ArrayList<FormatLayer>();

    /** Makes the formatter and its layers. */
    public ExtFormatter(Class kitClass) {
        super(kitClass);
        initFormatLayers();
    }

    /** Adds the formatter's layers (called by the constructor); subclasses add theirs. */
    protected void initFormatLayers() {
    }

    private synchronized List<FormatLayer> layers() {
        return new ArrayList<FormatLayer>(layers);
    }

    public synchronized void addFormatLayer(FormatLayer layer) {
        layers.add(layer);
    }

    /** Puts the layer in place of the one of that name; false if there is none. */
    public synchronized boolean replaceFormatLayer(String layerName, FormatLayer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getName().equals(layerName)) {
                layers.set(i, layer);
                return true;
            }
        }
        return false;
    }

    public synchronized void removeFormatLayer(String layerName) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).getName().equals(layerName)) layers.remove(i);
        }
    }

    public List getFormatLayers() {
        return layers();
    }

    /** Whether this formatter suits the syntax. */
    protected boolean acceptSyntax(Syntax syntax) {
        return true;
    }

    public FormatSupport createFormatSupport(FormatWriter fw) {
        return new ExtFormatSupport(fw);
    }

    public boolean isSimple() {
        return false;
    }

    /** The block to reformat after the text was typed: the caret's line when the kit's hot chars take the typed char. */
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        Object hot = SettingsUtil.getValue(getKitClass(), ExtSettingsNames.INDENT_HOT_CHARS_ACCEPTOR, null);
        if (typedText.length() != 1 || !(hot instanceof Acceptor) || !((Acceptor) hot).accept(typedText.charAt(0))) {
            return null;
        }
        int dot = target.getCaret().getDot();
        try {
            return new int[] { Utilities.getRowStart(target, dot), Utilities.getRowEnd(target, dot) };
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** Runs the layers over the lines of the block; returns the length of the block after. */
    public int format(Document doc, int startOffset, int endOffset, boolean indentOnly) throws BadLocationException {
        List<FormatLayer> ls = layers();
        if (ls.isEmpty()) return endOffset - startOffset;
        FormatWriter fw = new FormatWriter(this, doc, startOffset, endOffset, indentOnly);
        for (FormatLayer l : ls) {
            l.format(fw);
        }
        String before = fw.getOriginalText();
        String after = fw.getChainText();
        if (!before.equals(after)) {
            int p = 0;
            while (p < before.length() && p < after.length() && before.charAt(p) == after.charAt(p)) p++;
            int s = 0;
            while (s < before.length() - p && s < after.length() - p
                   && before.charAt(before.length() - 1 - s) == after.charAt(after.length() - 1 - s)) s++;
            int off = fw.getChainStartOffset() + p;
            if (doc instanceof BaseDocument) ((BaseDocument) doc).atomicLock();
            try {
                doc.remove(off, before.length() - p - s);
                doc.insertString(off, after.substring(p, after.length() - s), null);
            } finally {
                if (doc instanceof BaseDocument) ((BaseDocument) doc).atomicUnlock();
            }
        }
        return endOffset - startOffset + after.length() - before.length();
    }

    public int reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        return format(doc, startOffset, endOffset, false);
    }

    /** Reformats the block, or only indents its lines; returns the length of the block after. */
    public int reformat(BaseDocument doc, int startOffset, int endOffset, boolean indentOnly)
            throws BadLocationException, java.io.IOException {
        return format(doc, startOffset, endOffset, indentOnly);
    }

    /** Inserts a line feed; the layers indent the new line (plainly if they fail), unless simple. */
    public int indentNewLine(Document doc, int offset) {
        if (layers().isEmpty() || !(doc instanceof BaseDocument)) {
            return super.indentNewLine(doc, offset);
        }
        BaseDocument bdoc = (BaseDocument) doc;
        try {
            bdoc.insertString(offset, "\n", null);
            int lineStart = offset + 1;
            try {
                if (!isSimple()) format(bdoc, lineStart, lineStart, true);
            } catch (RuntimeException e) {
                Utilities.annotateLoggable(e);
                int indent = Utilities.getRowIndent(bdoc, offset);
                if (indent > 0) bdoc.insertString(lineStart, getIndentString(indent), null);
            }
            int fnw = Utilities.getRowFirstNonWhite(bdoc, lineStart);
            return (fnw >= 0) ? fnw : Utilities.getRowEnd(bdoc, lineStart);
        } catch (BadLocationException e) {
            return offset;
        }
    }

    /** Indents the line holding the offset; returns the offset after its indent. */
    public int indentLine(Document doc, int offset) {
        try {
            format(doc, offset, offset, true);
            int fnw = Utilities.getRowFirstNonWhite((BaseDocument) doc, offset);
            return (fnw >= 0) ? fnw : offset;
        } catch (Exception e) {
            return offset;
        }
    }
}
