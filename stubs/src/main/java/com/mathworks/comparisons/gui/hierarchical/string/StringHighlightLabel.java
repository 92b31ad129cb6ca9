/*
 * Stand-in for the host comparison tool's highlighting label
 * (com.mathworks.comparisons.gui.hierarchical.string.StringHighlightLabel): shows a highlighted
 * string, its highlighted ranges on a yellow background.
 */
package com.mathworks.comparisons.gui.hierarchical.string;

import javax.swing.JLabel;

public class StringHighlightLabel extends JLabel {

    public void setHighlightedString(HighlightedString string) {
        if (string == null) {
            setText("");
            return;
        }
        String text = string.getString();
        StringBuilder html = new StringBuilder("<html>");
        int from = 0;
        for (int[] range : string.getHighlightRanges()) {
            html.append(escape(text.substring(from, range[0])))
                .append("<span style=\"background-color:#ffff00\">")
                .append(escape(text.substring(range[0], range[1]))).append("</span>");
            from = range[1];
        }
        setText(html.append(escape(text.substring(from))).append("</html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
