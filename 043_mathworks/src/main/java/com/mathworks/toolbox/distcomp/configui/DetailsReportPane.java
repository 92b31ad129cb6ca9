package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.MJTextPane;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * A MJTextPane designed to show the detailed view report for validation results
 */

@SuppressWarnings("serial")
public class DetailsReportPane extends MJTextPane {

    /**
     * Each constant's name() is also the name of a document style. resetReport and addReport look
     * styles up by that name, so a new constant needs a matching style in addStylesToDocument.
     */
    public enum ReportStyle {
        REGULAR, BOLD, ITALIC, OUTPUT
    }

    // A map of start positions associated with specific anchors (not necessarily sorted)
    private final Map<String,Integer> fStarts;

    /**
     * Creates a DetailsReportPane
     */
    public DetailsReportPane() {
        // Maps an anchor id to the document offset where that anchor's contents begin.
        fStarts = new HashMap<String,Integer>();
        setEditable(false);
        addStylesToDocument(getStyledDocument());
    }

    /**
     * Resets and repopulates this DetailsReportPane with new content.
     * 
     * @param contents An array of content elements to append in order
     * @param styles The corresponding array of content styles
     */
    public void resetReport(String[] contents, ReportStyle[] styles) {
        // Clearing the text makes every stored offset meaningless, so the anchors are dropped as
        // well.
        setText("");
        fStarts.clear();
        StyledDocument doc = getStyledDocument();
        int nextStart = 0;
        try {
            for (int i = 0; i < contents.length; i++) {
                // styles must be at least as long as contents. Otherwise the loop throws
                // ArrayIndexOutOfBoundsException partway through the report.
                doc.insertString(nextStart, contents[i], doc.getStyle(styles[i].name()));
                // Each piece goes in at the current end, so the pieces appear in array order.
                nextStart = doc.getLength();
            }
        } catch (BadLocationException e) {
            // The failure is only logged. Any remaining pieces are skipped, and the caller sees no
            // exception.
            PackageInfo.LOGGER.throwing(getClass().getName(), "resetReport", e);
        }
    }

    /**
     * Appends to the existing report some new contents and a new start anchor. The anchor can be scrolled to
     * with the {@link #scrollToAnchor(String)} method.
     * @param contents An array of content elements to append in order
     * @param styles The corresponding array of content styles
     * @param anchorId The id of the anchor to set at this position
     */
    public void addReport(String[] contents, ReportStyle[] styles, String anchorId) {
        // These asserts run only with assertions enabled. Without them, a duplicate id silently
        // replaces the earlier offset.
        assert!fStarts.containsKey(anchorId) : "Cannot add a start twice.";
        assert contents != null && styles != null && contents.length == styles.length : "Content and styles arrays must be non-null and of equal lengths.";
        StyledDocument doc = getStyledDocument();
        // The anchor records the offset just before its first new piece.
        int nextStart = doc.getLength();
        // Create new anchor
        fStarts.put(anchorId, nextStart);
        // Add new content
        try {
            for (int i = 0; i < contents.length; i++) {
                doc.insertString(nextStart, contents[i], doc.getStyle(styles[i].name()));
                nextStart = doc.getLength();
            }
        } catch (BadLocationException e) {
            PackageInfo.LOGGER.throwing(getClass().getName(), "addReport", e);
        }
    }

    /**
     * Scrolls this DetailsReportPane to the start of the desired segment and at the top of the view, or to the start of the document if no corresponding start can be found.
     * 
     * @param anchor The anchor for the start desired.
     */
    public void scrollToAnchor(String anchor) {
        Integer startPos = fStarts.get(anchor);
        try {
            // An unknown or null anchor falls back to offset 0, the start of the document.
            Rectangle navigationRect = modelToView(startPos != null ? startPos : 0);
            // navigating to anchor sets the end of its range at the top of the screen with no padding
            // So let's pad it a little...
            navigationRect.height = ((JViewport)getParent()).getExtentSize().height;
            scrollRectToVisible(navigationRect);
        } catch (BadLocationException e) {
            // Don't navigate.
            e.printStackTrace();
        }
    }

    /**
     * Returning false keeps the pane at its preferred height, so the scroll pane scrolls instead
     * of squeezing it.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Returning false means lines are not wrapped to the viewport width; a horizontal scroll bar
     * appears instead.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    /**
     * Adds the set of styles for use in the DetailsReportPane.
     * 
     * @param doc the document
     */
    protected void addStylesToDocument(StyledDocument doc) {

        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        // Regular Font
        Style regular = doc.addStyle(ReportStyle.REGULAR.name(), def);

        // Italics Font
        Style italics = doc.addStyle(ReportStyle.ITALIC.name(), regular);
        // ITALIC, BOLD and OUTPUT each derive from REGULAR and change one attribute. A change to
        // REGULAR therefore reaches all of them.
        StyleConstants.setItalic(italics, true);

        // Bold Font
        Style bold = doc.addStyle(ReportStyle.BOLD.name(), regular);
        StyleConstants.setBold(bold, true);

        // Courier Font
        Style coursefont = doc.addStyle(ReportStyle.OUTPUT.name(), regular);
        // "Monospaced" is a Java logical font name, so it resolves on every platform.
        StyleConstants.setFontFamily(coursefont, "Monospaced");
    }
}
