package org.netbeans.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.text.JTextComponent;

/** Stands in for the early NetBeans editor library's JumpList: the caret positions jumped from. */
public class JumpList {
    private static final class Entry {
        final java.lang.ref.WeakReference<JTextComponent> component;
        final int offset;

        Entry(JTextComponent c, int offset) {
            this.component = new java.lang.ref.WeakReference<JTextComponent>(c);
            this.offset = offset;
        }
    }

    private static final List<Entry> entries = new ArrayList<Entry>();
    private static final int MAX = 50;

    private JumpList() {
    }

    public static void checkAddEntry() {
        checkAddEntry(Utilities.getLastActiveComponent());
    }

    public static void checkAddEntry(JTextComponent c) {
        if (c != null) checkAddEntry(c, c.getCaretPosition());
    }

    /** Adds the position unless it is the last one added. */
    public static synchronized void checkAddEntry(JTextComponent c, int pos) {
        if (c == null) return;
        if (!entries.isEmpty()) {
            Entry last = entries.get(entries.size() - 1);
            if (last.component.get() == c && last.offset == pos) return;
        }
        entries.add(new Entry(c, pos));
        if (entries.size() > MAX) entries.remove(0);
    }

    public static synchronized void addEntry(JTextComponent c, int pos) {
        checkAddEntry(c, pos);
    }

    private static int current = -1;

    /**
     * Moves the caret of the component to the next (or previous) position the list holds for it;
     * false when there is none.
     */
    public static synchronized boolean jump(JTextComponent c, boolean next) {
        int i = (current < 0 || current >= entries.size()) ? (next ? -1 : entries.size()) : current;
        for (i += next ? 1 : -1; i >= 0 && i < entries.size(); i += next ? 1 : -1) {
            Entry e = entries.get(i);
            if (e.component.get() == c && e.offset != c.getCaretPosition()
                    && e.offset <= c.getDocument().getLength()) {
                current = i;
                c.setCaretPosition(e.offset);
                return true;
            }
        }
        return false;
    }

    /** Forgets the positions of a component. */
    public static synchronized void removeEntries(JTextComponent c) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
            JTextComponent ec = it.next().component.get();
            if (ec == null || ec == c) it.remove();
        }
    }
}
