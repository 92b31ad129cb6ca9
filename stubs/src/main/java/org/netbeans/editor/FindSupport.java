package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the early NetBeans editor library's FindSupport: the shared find properties
 * ("find-what", "find-match-case", "find-backward-search", "find-wrap-search", ...) and an
 * incremental search in the last active component.
 */
public class FindSupport {
    private static final FindSupport support = new FindSupport();

    private final Map<String, Object> findProps = new HashMap<String, Object>();

    /** The result of an incremental search step. */
    public static class IncSearchReturn {
        private final boolean foundText;
        private final int pos;
        private final int length;

        public IncSearchReturn(boolean foundText, int pos, int length) {
            this.foundText = foundText;
            this.pos = pos;
            this.length = length;
        }

        public boolean getFoundText() {
            return foundText;
        }

        public int getPos() {
            return pos;
        }

        public int getLength() {
            return length;
        }
    }

    private FindSupport() {
        findProps.putAll(getDefaultFindProperties());
    }

    public static FindSupport getFindSupport() {
        return support;
    }

    public Map getDefaultFindProperties() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("find-what", "");
        m.put("find-replace-with", "");
        m.put("find-highlight-search", Boolean.FALSE);
        m.put("find-inc-search", Boolean.TRUE);
        m.put("find-backward-search", Boolean.FALSE);
        m.put("find-wrap-search", Boolean.TRUE);
        m.put("find-match-case", Boolean.FALSE);
        m.put("find-whole-words", Boolean.FALSE);
        m.put("find-regexp", Boolean.FALSE);
        return m;
    }

    public synchronized Map getFindProperties() {
        return new HashMap<String, Object>(findProps);
    }

    public synchronized Object getFindProperty(String name) {
        return findProps.get(name);
    }

    public synchronized void putFindProperty(String name, Object value) {
        findProps.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized void putFindProperties(Map props) {
        findProps.putAll(props);
    }

    private static final class Match {
        final int start;
        final int end;

        Match(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /** Finds "find-what" in [blockStart, blockEnd) from pos (backward when asked); or null. */
    private Match findIn(JTextComponent c, int pos, int blockStart, int blockEnd, Map props, boolean oppositeDir) {
        if (props == null) props = getFindProperties();
        Object w = props.get("find-what");
        if (c == null || !(w instanceof String) || ((String) w).length() == 0) return null;
        String what = (String) w;
        Document doc = c.getDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return null;
        }
        blockStart = Math.max(0, blockStart);
        blockEnd = (blockEnd < 0) ? text.length() : Math.min(blockEnd, text.length());
        boolean matchCase = bool(props, "find-match-case");
        boolean whole = bool(props, "find-whole-words");
        boolean back = bool(props, "find-backward-search") != oppositeDir;
        String t = matchCase ? text : text.toLowerCase();
        String ww = matchCase ? what : what.toLowerCase();
        int p = back ? t.lastIndexOf(ww, pos - ww.length()) : t.indexOf(ww, pos);
        while (p >= 0 && p >= blockStart && p + ww.length() <= blockEnd) {
            boolean ok = !whole || ((p == 0 || !Character.isJavaIdentifierPart(t.charAt(p - 1)))
                && (p + ww.length() >= t.length() || !Character.isJavaIdentifierPart(t.charAt(p + ww.length()))));
            if (ok) return new Match(p, p + ww.length());
            p = back ? t.lastIndexOf(ww, p - 1) : t.indexOf(ww, p + 1);
        }
        if (bool(props, "find-wrap-search") && blockStart == 0 && blockEnd == text.length()
                && pos != (back ? text.length() : 0)) {
            // Wraps: searches once more from the other end of the text (without wrapping again).
            Map once = new HashMap<String, Object>(props);
            once.put("find-wrap-search", Boolean.FALSE);
            return findIn(c, back ? text.length() : 0, blockStart, -1, once, oppositeDir);
        }
        return null;
    }

    /** The block of "find-what" found in the block from the offset, or null. */
    public int[] findInBlock(JTextComponent c, int startPos, int blockStartPos, int blockEndPos, Map props,
                             boolean oppositeDir) {
        Match m = findIn(c, startPos, blockStartPos, blockEndPos, props, oppositeDir);
        return (m == null) ? null : new int[] { m.start, m.end };
    }

    /** Finds "find-what" from the caret of the last active component and selects it. */
    public boolean find(Map props, boolean oppositeDir) {
        JTextComponent c = Utilities.getLastActiveComponent();
        if (c == null) return false;
        if (props != null) putFindProperties(props);
        boolean back = bool(getFindProperties(), "find-backward-search") != oppositeDir;
        int pos = back ? c.getSelectionStart() : c.getSelectionEnd();
        Match m = findIn(c, pos, 0, -1, null, oppositeDir);
        if (m == null) return false;
        if (back) {
            c.setCaretPosition(m.end);
            c.moveCaretPosition(m.start);
        } else {
            c.setCaretPosition(m.start);
            c.moveCaretPosition(m.end);
        }
        return true;
    }

    /** Replaces the selected match with "find-replace-with" and finds the next; false if none was selected. */
    public boolean replace(Map props, boolean oppositeDir) throws BadLocationException {
        JTextComponent c = Utilities.getLastActiveComponent();
        if (c == null) return false;
        if (props != null) putFindProperties(props);
        Map p = getFindProperties();
        Object w = p.get("find-what");
        Object r = p.get("find-replace-with");
        String sel = c.getSelectedText();
        if (sel == null || !(w instanceof String)) return false;
        boolean same = bool(p, "find-match-case") ? sel.equals(w) : sel.equalsIgnoreCase((String) w);
        if (!same) return false;
        int s = c.getSelectionStart();
        Document doc = c.getDocument();
        doc.remove(s, c.getSelectionEnd() - s);
        doc.insertString(s, (r instanceof String) ? (String) r : "", null);
        return true;
    }

    /** Replaces every match in the last active component. */
    public void replaceAll(Map props, boolean oppositeDir) {
        JTextComponent c = Utilities.getLastActiveComponent();
        if (c == null) return;
        if (props != null) putFindProperties(props);
        Map p = new HashMap<String, Object>(getFindProperties());
        p.put("find-wrap-search", Boolean.FALSE);
        p.put("find-backward-search", Boolean.FALSE);
        Object r = p.get("find-replace-with");
        String rep = (r instanceof String) ? (String) r : "";
        int pos = 0;
        Match m;
        while ((m = findIn(c, pos, 0, -1, p, false)) != null) {
            try {
                c.getDocument().remove(m.start, m.end - m.start);
                c.getDocument().insertString(m.start, rep, null);
            } catch (BadLocationException e) {
                return;
            }
            pos = m.start + rep.length();
        }
    }

    public void incSearchReset() {
    }

    private static boolean bool(Map props, String name) {
        Object v = props.get(name);
        return (v instanceof Boolean) && ((Boolean) v).booleanValue();
    }

    /** Finds "find-what" from the offset in the last active component. */
    public IncSearchReturn incSearch(Map props, int caretPos) {
        JTextComponent c = Utilities.getLastActiveComponent();
        Object w = props.get("find-what");
        if (c == null || !(w instanceof String) || ((String) w).length() == 0) {
            return new IncSearchReturn(false, -1, 0);
        }
        String what = (String) w;
        Document doc = c.getDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return new IncSearchReturn(false, -1, 0);
        }
        if (!bool(props, "find-match-case")) {
            text = text.toLowerCase();
            what = what.toLowerCase();
        }
        boolean back = bool(props, "find-backward-search");
        int pos = back ? text.lastIndexOf(what, Math.max(-1, caretPos - 1)) : text.indexOf(what, caretPos);
        if (pos < 0 && bool(props, "find-wrap-search")) {
            pos = back ? text.lastIndexOf(what) : text.indexOf(what);
        }
        return (pos >= 0) ? new IncSearchReturn(true, pos, what.length()) : new IncSearchReturn(false, -1, 0);
    }
}
