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

    /** Forgets the positions of a component. */
    public static synchronized void removeEntries(JTextComponent c) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
            JTextComponent ec = it.next().component.get();
            if (ec == null || ec == c) it.remove();
        }
    }

    /** Index of the entry last jumped to; the end of the list when no jump was made since the last add. */
    private static int sCurrent = -1;

    public static synchronized void jumpPrev(JTextComponent c) {
        jump(c, -1);
    }

    public static synchronized void jumpNext(JTextComponent c) {
        jump(c, 1);
    }

    /** Moves the caret of the entry's component to the entry, skipping entries whose component is gone. */
    private static void jump(JTextComponent c, int step) {
        int i = (sCurrent < 0 || sCurrent >= entries.size()) ? entries.size() : sCurrent;
        for (i += step; i >= 0 && i < entries.size(); i += step) {
            Entry e = entries.get(i);
            JTextComponent ec = e.component.get();
            if (ec != null && !(ec == c && e.offset == c.getCaretPosition())) {
                sCurrent = i;
                ec.setCaretPosition(Math.min(e.offset, ec.getDocument().getLength()));
                ec.requestFocusInWindow();
                return;
            }
        }
        if (c != null) c.getToolkit().beep();
    }
}
