package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * Stands in for the early NetBeans editor library's BaseDocument: a plain text document tied to a
 * kit class (whose settings, syntax and syntax support it uses). Edits fire BaseDocumentEvents,
 * made by createDocumentEvent.
 */
public class BaseDocument extends PlainDocument {

    /** Property holding the document's kit class. */
    public static final String KIT_CLASS_PROP = "kit-class";
    public static final String ID_PROP = "id";
    public static final String LS_CR = "\r";
    public static final String LS_LF = "\n";
    public static final String LS_CRLF = "\r\n";
    public static final String READ_LINE_SEPARATOR_PROP = "__EndOfLine__";
    public static final String WRITE_LINE_SEPARATOR_PROP = "write-line-separator";

    private final Class kitClass;
    private SyntaxSupport syntaxSupport;
    private Syntax syntax;
    private int atomicDepth;
    private AtomicEdit atomicEdit;
    /** Set by resetUndoMerge: the next edit does not merge with the one before it. */
    boolean undoMergeReset;

    public BaseDocument(Class kitClass, boolean addToRegistry) {
        this.kitClass = kitClass;
        putProperty(KIT_CLASS_PROP, kitClass);
        putProperty(tabSizeAttribute, Integer.valueOf(getTabSize()));
        putProperty(SettingsNames.LINE_BATCH_SIZE, Settings.getValue(kitClass, SettingsNames.LINE_BATCH_SIZE));
        if (addToRegistry) {
            Registry.addDocument(this);
        }
    }

    public Class getKitClass() {
        return kitClass;
    }

    /** The kit of this document's kit class. */
    public BaseKit getKit() {
        return BaseKit.getKit(kitClass);
    }

    public synchronized SyntaxSupport getSyntaxSupport() {
        if (syntaxSupport == null) {
            BaseKit kit = getKit();
            syntaxSupport = (kit != null) ? kit.createSyntaxSupport(this) : new SyntaxSupport(this);
        }
        return syntaxSupport;
    }

    /** A fresh scanner for this document's language. */
    public Syntax getFreeSyntax() {
        BaseKit kit = getKit();
        return (kit != null) ? kit.createSyntax(this) : new Syntax();
    }

    public void releaseSyntax(Syntax syntax) {
    }

    public Formatter getFormatter() {
        return Formatter.getFormatter(kitClass);
    }

    public int getTabSize() {
        return SettingsUtil.getPositiveInteger(kitClass, SettingsNames.TAB_SIZE, 8);
    }

    public int getShiftWidth() {
        return SettingsUtil.getPositiveInteger(kitClass, SettingsNames.INDENT_SHIFT_WIDTH,
            SettingsUtil.getPositiveInteger(kitClass, SettingsNames.SPACES_PER_TAB, 4));
    }

    /** The edit an undoable edit stands for (itself here; subclasses unwrap their wrappers). */
    protected UndoableEdit getEditDelegate(UndoableEdit edit) {
        return edit;
    }

    UndoableEdit editDelegate(UndoableEdit edit) {
        return getEditDelegate(edit);
    }

    /** Makes the event of an edit; subclasses return their own kind. */
    protected BaseDocumentEvent createDocumentEvent(int offset, int length, DocumentEvent.EventType type) {
        return new BaseDocumentEvent(this, offset, length, type);
    }

    public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {
        if (text == null || text.length() == 0) return;
        DocumentFilter filter = getDocumentFilter();
        if (filter != null) {
            writeLock();
            try {
                filter.insertString(new Bypass(), offset, text, a);
            } finally {
                writeUnlock();
            }
        } else {
            doInsert(offset, text, a);
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        if (length <= 0) return;
        DocumentFilter filter = getDocumentFilter();
        if (filter != null) {
            writeLock();
            try {
                filter.remove(new Bypass(), offset, length);
            } finally {
                writeUnlock();
            }
        } else {
            doRemove(offset, length);
        }
    }

    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        DocumentFilter filter = getDocumentFilter();
        if (filter != null) {
            writeLock();
            try {
                filter.replace(new Bypass(), offset, length, text, attrs);
            } finally {
                writeUnlock();
            }
        } else {
            writeLock();
            try {
                if (length > 0) doRemove(offset, length);
                if (text != null && text.length() > 0) doInsert(offset, text, attrs);
            } finally {
                writeUnlock();
            }
        }
    }

    private final class Bypass extends DocumentFilter.FilterBypass {
        public javax.swing.text.Document getDocument() {
            return BaseDocument.this;
        }

        public void remove(int offset, int length) throws BadLocationException {
            doRemove(offset, length);
        }

        public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
            doInsert(offset, string, attr);
        }

        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (length > 0) doRemove(offset, length);
            if (text != null && text.length() > 0) doInsert(offset, text, attrs);
        }
    }

    private void doInsert(int offset, String text, AttributeSet a) throws BadLocationException {
        if (text == null || text.length() == 0) return;
        if (offset < 0 || offset > getLength()) {
            throw new BadLocationException("Invalid insert", offset);
        }
        BaseDocumentEvent evt;
        UndoableEdit u;
        writeLock();
        try {
            evt = createDocumentEvent(offset, text.length(), DocumentEvent.EventType.INSERT);
            evt.setText(text);
            evt.setAttributeSet(a);
            u = getContent().insertString(offset, text);
            if (u != null) evt.addEdit(u);
            insertUpdate(evt, a);
            evt.end();
            fireInsertUpdate(evt);
            if (u != null) fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
        } finally {
            writeUnlock();
        }
    }

    private void doRemove(int offset, int length) throws BadLocationException {
        if (length <= 0) return;
        if (offset < 0 || offset + length > getLength()) {
            throw new BadLocationException("Invalid remove", offset);
        }
        writeLock();
        try {
            BaseDocumentEvent evt = createDocumentEvent(offset, length, DocumentEvent.EventType.REMOVE);
            evt.setText(getText(offset, length));
            removeUpdate(evt);
            UndoableEdit u = getContent().remove(offset, length);
            if (u != null) evt.addEdit(u);
            postRemoveUpdate(evt);
            evt.end();
            fireRemoveUpdate(evt);
            if (u != null) fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
        } finally {
            writeUnlock();
        }
    }

    /** Undoes (or redoes) the edits of the event and tells the listeners with an event of this document's kind. */
    void undoRedo(BaseDocumentEvent evt, boolean undo) {
        writeLock();
        try {
            List<UndoableEdit> edits = evt.getEdits();
            if (undo) {
                for (int i = edits.size() - 1; i >= 0; i--) edits.get(i).undo();
            } else {
                for (UndoableEdit e : edits) e.redo();
            }
            DocumentEvent.EventType type = evt.getType();
            if (undo) {
                type = (type == DocumentEvent.EventType.INSERT) ? DocumentEvent.EventType.REMOVE
                     : (type == DocumentEvent.EventType.REMOVE) ? DocumentEvent.EventType.INSERT : type;
            }
            BaseDocumentEvent ev = createDocumentEvent(evt.getOffset(), evt.getLength(), type);
            ev.setText(evt.getText());
            ev.inUndo = undo;
            for (UndoableEdit e : edits) {
                if (e instanceof DocumentEvent.ElementChange) ev.addEdit(e);
            }
            ev.end();
            if (type == DocumentEvent.EventType.INSERT) {
                fireInsertUpdate(ev);
            } else if (type == DocumentEvent.EventType.REMOVE) {
                fireRemoveUpdate(ev);
            } else {
                fireChangedUpdate(ev);
            }
        } finally {
            writeUnlock();
        }
    }

    /** Ends the merging of the next edit into the last one. */
    public void resetUndoMerge() {
        undoMergeReset = true;
    }

    /** The edits of an atomic group; a lone edit stands for itself, so it may merge with the one before it. */
    private static final class AtomicEdit extends javax.swing.undo.CompoundEdit {
        UndoableEdit single() {
            return edits.size() == 1 ? edits.get(0) : this;
        }
    }

    /** Takes the write lock for a group of edits (nestable, same thread). */
    public void atomicLock() {
        writeLock();
        if (atomicDepth++ == 0) {
            atomicEdit = new AtomicEdit();
        }
    }

    /** Ends a group of edits: the edits made under the lock are undone and redone as one (a lone edit as itself). */
    public void atomicUnlock() {
        AtomicEdit group = null;
        if (--atomicDepth == 0) {
            group = atomicEdit;
            atomicEdit = null;
        }
        writeUnlock();
        if (group != null && group.isSignificant()) {
            group.end();
            fireUndoable(new UndoableEditEvent(this, group.single()));
        }
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (atomicEdit != null) {
            atomicEdit.addEdit(e.getEdit());
        } else {
            fireUndoable(e);
        }
    }

    /** Hands the edit itself to the undo listeners, last added first (the JDK's document hands on a wrapper, which never merges). */
    private void fireUndoable(UndoableEditEvent e) {
        javax.swing.event.UndoableEditListener[] ls = getUndoableEditListeners();
        for (int i = ls.length - 1; i >= 0; i--) ls[i].undoableEditHappened(e);
        undoMergeReset = false;
    }

    public boolean isAtomicLock() {
        return atomicDepth > 0;
    }

    public void extWriteLock() {
        atomicLock();
    }

    public void extWriteUnlock() {
        atomicUnlock();
    }

    public char[] getChars(int offset, int len) throws BadLocationException {
        Segment s = new Segment();
        getText(offset, len, s);
        char[] c = new char[len];
        System.arraycopy(s.array, s.offset, c, 0, len);
        return c;
    }

    public char[] getChars(int[] block) throws BadLocationException {
        return getChars(block[0], block[1] - block[0]);
    }

    public String getText(int[] block) throws BadLocationException {
        return getText(block[0], block[1] - block[0]);
    }

    /** Writes len chars of the text from pos. */
    public void write(java.io.Writer writer, int pos, int len) throws java.io.IOException, BadLocationException {
        writer.write(getText(pos, len));
        writer.flush();
    }

    /** Inserts the reader's text at pos, its line ends made line feeds. */
    public void read(java.io.Reader reader, int pos) throws java.io.IOException, BadLocationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
        String text = sb.toString();
        String ls = text.contains(LS_CRLF) ? LS_CRLF : (text.contains(LS_CR) ? LS_CR : LS_LF);
        putProperty(READ_LINE_SEPARATOR_PROP, ls);
        insertString(pos, text.replace(LS_CRLF, LS_LF).replace(LS_CR, LS_LF), null);
    }

    /** Runs the processor over the text between the offsets, line by line (backward if endPos is before startPos). */
    public int processText(TextBatchProcessor tbp, int startPos, int endPos) throws BadLocationException {
        if (endPos == -1) endPos = getLength();
        Element root = getDefaultRootElement();
        if (startPos <= endPos) {
            int line = root.getElementIndex(startPos);
            int pos = startPos;
            while (pos <= endPos) {
                Element e = root.getElement(line);
                int lineEnd = Math.min(e.getEndOffset(), endPos);
                boolean last = lineEnd >= endPos || line >= root.getElementCount() - 1;
                int r = tbp.processTextBatch(this, pos, lineEnd, last);
                if (r != -1) return r;
                if (last) break;
                line++;
                pos = root.getElement(line).getStartOffset();
            }
        } else {
            int line = root.getElementIndex(startPos);
            int pos = startPos;
            while (pos >= endPos) {
                Element e = root.getElement(line);
                int lineStart = Math.max(e.getStartOffset(), endPos);
                boolean last = lineStart <= endPos || line == 0;
                int r = tbp.processTextBatch(this, pos, lineStart, last);
                if (r != -1) return r;
                if (last) break;
                line--;
                pos = root.getElement(line).getEndOffset() - 1;
            }
        }
        return -1;
    }

    /** Runs the finder over the text; returns the found offset or -1. */
    public int find(Finder finder, int startPos, int limitPos) throws BadLocationException {
        int len = getLength();
        if (limitPos == -1) limitPos = len;
        if (startPos == -1) startPos = len;
        char[] all = getChars(0, len);
        int from = Math.min(startPos, limitPos);
        int to = Math.max(startPos, limitPos);
        int res = finder.find(0, all, from, to, startPos, limitPos);
        return finder.isFound() ? res : -1;
    }

    public boolean isIdentifierPart(char ch) {
        Object a = Settings.getValue(kitClass, SettingsNames.IDENTIFIER_ACCEPTOR);
        return (a instanceof Acceptor) ? ((Acceptor) a).accept(ch) : Character.isJavaIdentifierPart(ch);
    }

    public boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch);
    }

    public Element getParagraphElement(int pos) {
        return super.getParagraphElement(pos);
    }

    public void repaintBlock(int startOffset, int endOffset) {
        for (javax.swing.text.JTextComponent c : Registry.getComponents(this)) {
            EditorUI ui = Utilities.getEditorUI(c);
            try {
                if (ui != null) ui.repaintBlock(startOffset, endOffset);
            } catch (BadLocationException e) {
                if (ui != null) ui.repaint();
            }
        }
    }

    private final List<DrawLayer> layers = new ArrayList<DrawLayer>();
    private final java.util.Map<DrawLayer, Integer> layerVisibilities = new java.util.HashMap<DrawLayer, Integer>();

    /** Adds a layer drawn in every component of this document; false if one of that name is there. */
    public boolean addLayer(DrawLayer layer, int visibility) {
        synchronized (layers) {
            if (findLayer(layer.getName()) != null) return false;
            layerVisibilities.put(layer, visibility);
            int i = 0;
            while (i < layers.size() && layerVisibilities.get(layers.get(i)) <= visibility) i++;
            layers.add(i, layer);
            return true;
        }
    }

    public DrawLayer findLayer(String layerName) {
        synchronized (layers) {
            for (DrawLayer l : layers) {
                if (l.getName() != null && l.getName().equals(layerName)) return l;
            }
        }
        return null;
    }

    /** The document's layers, lowest visibility first. */
    public DrawLayer[] getDrawLayers() {
        synchronized (layers) {
            return layers.toArray(new DrawLayer[0]);
        }
    }

    private final List<MarkChain> markChains = new ArrayList<MarkChain>();

    void addMarkChain(MarkChain chain) {
        synchronized (markChains) {
            markChains.add(chain);
        }
    }

    /** The mark chains of a layer of this document. */
    MarkChain[] getMarkChains() {
        synchronized (markChains) {
            return markChains.toArray(new MarkChain[0]);
        }
    }

    int getLayerVisibility(DrawLayer l) {
        synchronized (layers) {
            Integer v = layerVisibilities.get(l);
            return (v == null) ? 0 : v;
        }
    }

    /**
     * Hands the text between the offsets to the container line by line, each token in its
     * (printing) coloring; with line numbers first when asked.
     */
    public void print(PrintContainer container, boolean usePrintColoringMap, boolean lineNumberEnabled,
                      int startOffset, int endOffset) throws BadLocationException {
        readLock();
        try {
            if (endOffset < 0 || endOffset > getLength()) endOffset = getLength();
            if (startOffset < 0) startOffset = 0;
            Element root = getDefaultRootElement();
            int first = root.getElementIndex(startOffset);
            int last = root.getElementIndex(endOffset);
            int digits = String.valueOf(last + 1).length();
            Coloring def = SettingsUtil.getColoring(kitClass, SettingsNames.DEFAULT_COLORING, usePrintColoringMap);
            def = (def == null) ? SettingsDefaults.defaultColoring : def.apply(SettingsDefaults.defaultColoring);
            for (int line = first; line <= last; line++) {
                Element e = root.getElement(line);
                int ls = Math.max(startOffset, e.getStartOffset());
                int le = Math.min(endOffset, e.getEndOffset() - 1);
                if (lineNumberEnabled) {
                    String n = String.valueOf(line + 1);
                    while (n.length() < digits) n = " " + n;
                    container.add((n + " ").toCharArray(), def.getFont(), def.getForeColor(), def.getBackColor());
                }
                if (le > ls) {
                    char[] chars = getChars(ls, le - ls);
                    Syntax syntax = getFreeSyntax();
                    syntax.load(null, chars, 0, chars.length, true, chars.length);
                    TokenID id;
                    int done = 0;
                    while ((id = syntax.nextToken()) != null) {
                        int to = syntax.getTokenOffset();
                        int tl = syntax.getTokenLength();
                        Coloring c = null;
                        TokenContextPath tcp = syntax.getTokenContextPath();
                        if (tcp != null) {
                            c = SettingsUtil.getColoring(kitClass, tcp.getFullTokenName(id), usePrintColoringMap);
                            if (c == null && id.getCategory() != null) {
                                c = SettingsUtil.getColoring(kitClass, tcp.getFullTokenName(id.getCategory()), usePrintColoringMap);
                            }
                        }
                        Coloring cc = (c == null) ? def : c.apply(def);
                        char[] part = new char[tl];
                        System.arraycopy(chars, to, part, 0, tl);
                        container.add(part, cc.getFont(), cc.getForeColor(), cc.getBackColor());
                        done = to + tl;
                    }
                    if (done < chars.length) {
                        char[] part = new char[chars.length - done];
                        System.arraycopy(chars, done, part, 0, part.length);
                        container.add(part, def.getFont(), def.getForeColor(), def.getBackColor());
                    }
                } else if (container.initEmptyLines()) {
                    container.add(new char[] { ' ' }, def.getFont(), def.getForeColor(), def.getBackColor());
                }
                container.eol();
            }
        } finally {
            readUnlock();
        }
    }

    public String toString() {
        return getClass().getName() + "[kit=" + kitClass + ", length=" + getLength() + "]";
    }
}
