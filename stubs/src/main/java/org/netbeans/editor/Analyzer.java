package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's Analyzer: text helpers. */
public class Analyzer {
    private Analyzer() {
    }

    public static boolean isSpace(char ch) {
        return ch == ' ' || ch == '\t';
    }

    /** Whether the text holds only spaces and tabs. */
    public static boolean isSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isWhitespace(char[] chars, int offset, int len) {
        for (int i = offset; i < offset + len; i++) {
            if (!Character.isWhitespace(chars[i])) return false;
        }
        return true;
    }

    public static String getIndentString(int indent, boolean expandTabs, int tabSize) {
        StringBuilder sb = new StringBuilder();
        if (!expandTabs && tabSize > 0) {
            for (int i = 0; i < indent / tabSize; i++) sb.append('\t');
            indent %= tabSize;
        }
        for (int i = 0; i < indent; i++) sb.append(' ');
        return sb.toString();
    }
}
