package org.netbeans.lib.editor.util.swing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Stands in for the NetBeans editor utility library's DocumentUtilities: document listeners with
 * priorities (a higher priority hears of a change first) and line helpers.
 */
public final class DocumentUtilities {

    private static final Map<Document, PriorityListener> dispatchers = new WeakHashMap<Document, PriorityListener>();

    private DocumentUtilities() {
    }

    /** One listener on the document that hands each change on in priority order. */
    private static final class PriorityListener implements DocumentListener {
        private final List<DocumentListener> listeners = new ArrayList<DocumentListener>();
        private final List<Integer> priorities = new ArrayList<Integer>();

        synchronized void add(DocumentListener l, int priority) {
            int i = 0;
            while (i < priorities.size() && priorities.get(i) >= priority) i++;
            listeners.add(i, l);
            priorities.add(i, priority);
        }

        synchronized void remove(DocumentListener l) {
            int i = listeners.indexOf(l);
            if (i >= 0) {
                listeners.remove(i);
                priorities.remove(i);
            }
        }

        private synchronized DocumentListener[] all() {
            return listeners.toArray(new DocumentListener[0]);
        }

        public void insertUpdate(DocumentEvent e) {
            for (DocumentListener l : all()) l.insertUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            for (DocumentListener l : all()) l.removeUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            for (DocumentListener l : all()) l.changedUpdate(e);
        }
    }

    public static void addDocumentListener(Document doc, DocumentListener listener, DocumentListenerPriority priority) {
        PriorityListener pl;
        synchronized (dispatchers) {
            pl = dispatchers.get(doc);
            if (pl == null) {
                pl = new PriorityListener();
                dispatchers.put(doc, pl);
                doc.addDocumentListener(pl);
            }
        }
        pl.add(listener, priority.getPriority());
    }

    public static void removeDocumentListener(Document doc, DocumentListener listener, DocumentListenerPriority priority) {
        PriorityListener pl;
        synchronized (dispatchers) {
            pl = dispatchers.get(doc);
        }
        if (pl != null) pl.remove(listener);
    }

    /** The end offset of the line holding the offset (before its line feed). */
    public static int getLineEnd(Document doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) throw new BadLocationException("Invalid offset", offset);
        Element root = doc.getDefaultRootElement();
        return root.getElement(root.getElementIndex(offset)).getEndOffset() - 1;
    }

    public static int getLineStart(Document doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) throw new BadLocationException("Invalid offset", offset);
        Element root = doc.getDefaultRootElement();
        return root.getElement(root.getElementIndex(offset)).getStartOffset();
    }
}
