/*
 * Stand-in for the host comparison tool's report helpers (com.mathworks.comparisons.gui.report.GUIUtil):
 * the text and border helpers that the XML comparison's tree cells call.
 */
package com.mathworks.comparisons.gui.report;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class GUIUtil {
    private GUIUtil() {
    }

    public static String replaceNewlineCharactersWith(String text, String replacement) {
        return text == null ? null : text.replaceAll("\r\n|\r|\n", replacement);
    }

    public static String replaceNewlineCharactersWithSpaces(String text) {
        return replaceNewlineCharactersWith(text, " ");
    }

    /** The report window that holds the component, or null. */
    public static ComparisonReport getOwningComparisonReport(java.awt.Component component) {
        return (ComparisonReport) javax.swing.SwingUtilities.getAncestorOfClass(ComparisonReport.class, component);
    }

    /** The prefix of the names of a side's components: the side's name (LEFT, RIGHT, ...). */
    public static String getComponentIDForSide(com.mathworks.comparisons.difference.ComparisonSide side) {
        return String.valueOf(side);
    }

    /** An empty border of the given insets at the screen's scale (one pixel a point here). */
    public static Border createScaledEmptyBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }
}
