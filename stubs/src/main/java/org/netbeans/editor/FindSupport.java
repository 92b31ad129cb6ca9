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
