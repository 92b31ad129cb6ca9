package com.mathworks.instutil;

/**
 * Text for the wizard's HTML panes.
 */
public final class HtmlUtility {

    private HtmlUtility() {
    }

    /**
     * Escapes the characters that HTML gives a meaning.
     */
    public static String htmlize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder html = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                default: html.append(c);
            }
        }
        return html.toString();
    }
}
