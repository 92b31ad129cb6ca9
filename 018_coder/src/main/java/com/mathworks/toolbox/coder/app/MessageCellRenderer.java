package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * MessageCellRenderer is the base class for renderers of a message column.
 * The message column shows HTML text which may include links
 * which can be executed by clicking.
 */
public abstract class MessageCellRenderer implements TableCellRenderer {
    /**
     * Listeners are added to the table, because the component a renderer returns only paints cells
     * and receives no mouse events of its own.
     */
    private final JTable fTable;
    private final int fMessageColumnIndex;
    private final ParameterRunnable<MouseEvent> fRightClickCallback;

    /**
     * One label draws every message cell. Its state belongs to whichever cell was rendered last.
     */
    private final HyperlinkTextLabel fLabel;
    private final HTMLDocument fDocument;
    private final AttributeSet fOriginalAttributes;
    /**
     * Link areas keyed by table row, in coordinates relative to the cell. A row's entry is
     * replaced each time the row is rendered.
     */
    private final Map<Integer, Set<MessageHyperlink>> fHyperlinks;

    private static final String MATLAB_PREFIX = "matlab:";

    /**
     * Caps the height a message cell may grow to when its text wraps.
     */
    private static final int MAX_ROW_HEIGHT = GuiUtils.scaleForDPI(1000);

    MessageCellRenderer(final JTable table,
                        final int messageColumnIndex,
                        final ParameterRunnable<MouseEvent> rightClickCallback) {
        fTable = table;
        fMessageColumnIndex = messageColumnIndex;
        fRightClickCallback = rightClickCallback;

        fLabel = createMessageTextLabel();

        fDocument = (HTMLDocument) fLabel.getHTMLPane().getDocument();
        // These are taken from the empty document before any text is set, so
        // applyDefaultAttributes can later restore this plain state.
        fOriginalAttributes =
            fDocument.getParagraphElement(0).getAttributes().copyAttributes();
        fHyperlinks = new HashMap<>();

        // The popup trigger is checked on both press and release because platforms differ in which
        // event reports it. A link click is handled on release, never on press.
        fTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() && fRightClickCallback != null) {
                    fRightClickCallback.run(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && fRightClickCallback != null) {
                    fRightClickCallback.run(e);
                } else {
                    handleMouseClick(e);
                }
            }
        });

        fTable.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                handleMouseMovement(e);
            }
        });
    }

    /**
     * Gets the HTML text to be displayed for the given row and column.
     *
     * @param row the index of the table row
     * @param column the index of the table column
     * @return HTML text to be displayed
     */
    abstract String getText(final int row, final int column);

    MessageCellRenderer(JTable table, int messageColumnIndex) {
        this(table, messageColumnIndex, null);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {
        // Order matters here. The text is set and wrapped to the column width first, because
        // recordHyperlinks measures link positions on that layout. Attributes are reset before the
        // row's foreground color is merged on top.
        configureMessageTextLabel(fLabel, table.getFont());
        // The width always comes from the message column, whatever column is being rendered.
        constrainSize(fLabel, getText(row, column),
                fTable.getColumnModel().getColumn(fMessageColumnIndex).getWidth());
        applyDefaultAttributes();
        recordHyperlinks(row);

        // Set proper foreground and background for selected rows
        if (isSelected) {
            fLabel.setBackgroundColor(table.getSelectionBackground());
            setForeground((table.getSelectionForeground()));
        } else {
            fLabel.setBackgroundColor(table.getBackground());
            setForeground(table.getForeground());
        }

        // The HTML pane is returned instead of the label, so the table paints only the text area.
        return fLabel.getHTMLPane();
    }

    public static HyperlinkTextLabel createMessageTextLabel() {
        HyperlinkTextLabel label = new HyperlinkTextLabel();
        // never show the vertical scroll bar
        label.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // never show a horizontal scrollbar - the text will wrap
        label.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Padding of 3 pixels before DPI scaling, on all four sides.
        final int defaultSpacing = GuiUtils.scaleForDPI(3);
        label.getHTMLPane().setBorder(new EmptyBorder(defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing));
        
        return label;
    }

    public static void configureMessageTextLabel(HyperlinkTextLabel label, Font font) {
        label.setFont(font);
    }

    public static void constrainSize(HyperlinkTextLabel label, String htmlText, int width) {
        label.setText(htmlText);
        label.constrainSize(width, MAX_ROW_HEIGHT);
    }

    /**
     * Ensures that the text inside the document has no extra formatting
     */
    private void applyDefaultAttributes() {
        // Passing true replaces all paragraph attributes. This drops the foreground color left
        // over from the previous row.
        fDocument.setParagraphAttributes(0, fDocument.getLength(), fOriginalAttributes, true);
    }

    private void setForeground(final Color color) {
        final SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        attributeSet.addAttribute(StyleConstants.ColorConstants.Foreground, color);
        // Passing false merges the color and keeps the other attributes.
        fDocument.setParagraphAttributes(0, fDocument.getLength(), attributeSet, false);
    }

    private void recordHyperlinks(final int row) {
        // Each iteration is one run of text with the same attributes. A link split into several
        // runs yields several entries with the same href.
        HTMLDocument.Iterator ti = fDocument.getIterator(HTML.Tag.A);
        fHyperlinks.remove(row);

        while (ti.isValid()) {
            MessageHyperlink hyperlink =
                new MessageHyperlink(
                    getRectangleForATagIteration(ti),
                    ti.getAttributes().getAttribute(HTML.getAttributeKey("href")).toString());
            if (fHyperlinks.containsKey(row)) {
                fHyperlinks.get(row).add(hyperlink);
            } else {
                Set<MessageHyperlink> hyperlinkSet = new HashSet<>();
                hyperlinkSet.add(hyperlink);
                fHyperlinks.put(row, hyperlinkSet);
            }
            ti.next();
        }
    }

    /**
     * Gets the rectangle which should react to clicks for this iteration of
     * an 'a' tag in the HTML table cell. If the 'a' tag spans a set of lines,
     * we just cover the whole horizontal width of the text area for that
     * set of lines.
     *
     * @param ti  - iterator for a set of contiguous text using the same set of attributes
     * @return rectangle to cover this link
     */
    private Rectangle getRectangleForATagIteration(HTMLDocument.Iterator ti) {
        // The result is null when an offset cannot be mapped to the view.
        Rectangle rect = null;
        int startOffset = ti.getStartOffset();
        int endOffset = ti.getEndOffset();

        try {
            Rectangle startRect = fLabel.getHTMLPane().modelToView(startOffset);
            Rectangle endRect = fLabel.getHTMLPane().modelToView(endOffset);
            // When the run wraps, the end is moved to the end of the start's line. The area then
            // covers one line, from the run start to that line's end.
            if (startRect.y != endRect.y) {
                // scan to the end of the current line
                final int[] currentLine = TextUtils.getLineStartAndEnd(fLabel.getHTMLPane(), startOffset);
                endRect = fLabel.getHTMLPane().modelToView(currentLine[1]);
            }
            rect = startRect.union(endRect);
        } catch (BadLocationException e) {
            // ignore
        }

        return rect;
    }

    private void handleMouseMovement(MouseEvent e) {
        Cursor cursor = Cursor.getDefaultCursor();
        if (getHyperlink(e.getPoint()) != null) {
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }

        fTable.setCursor(cursor);
    }

    private void handleMouseClick(MouseEvent e) {
        MessageHyperlink link = getHyperlink(e.getPoint());
        if (link != null) {
            // For "matlab:" links the rest of the href is run in the console. Any other href is
            // opened with web().
            if (link.getHref().startsWith(MATLAB_PREFIX)) {
                Matlab matlab = new Matlab();
                matlab.evalConsoleOutput(link.getHref().substring(MATLAB_PREFIX.length()));
            } else {
                Matlab matlab = new Matlab();
                // double single quotes so the link stays inside the MATLAB string literal
                matlab.evalNoOutput(String.format("web('%s')", link.getHref().replace("'", "''")));
            }
        }
    }

    private MessageHyperlink getHyperlink(Point p) {
        int row = fTable.rowAtPoint(p);
        // rowAtPoint returns -1 for points below the last row. Only the message column's cell is
        // used as the origin.
        if (row > -1) {
            Rectangle cellRect = fTable.getCellRect(row, fMessageColumnIndex, true);
            Set<MessageHyperlink> hyperlinks = fHyperlinks.get(row);
            if (hyperlinks != null) {
                for (MessageHyperlink hyperlink : hyperlinks) {
                    Rectangle rect = hyperlink.getRect();
                    // Stored rectangles are relative to the cell, so they are shifted by the cell
                    // origin before testing the point.
                    int x = cellRect.x + rect.x;
                    int y = cellRect.y + rect.y;

                    Rectangle absoluteBounds =
                        new Rectangle(x, y, rect.width, rect.height);
                    if (absoluteBounds.contains(p)) {
                        return hyperlink;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Associates a rectangle with a specific URI that can be launched in MATLAB
     */
    private static class MessageHyperlink {
        private final Rectangle fRect;
        private final String fHref;

        MessageHyperlink(final Rectangle rect,
                         final String href) {
            fRect = rect;
            fHref = href;
        }

        public String getHref() {
            return fHref;
        }

        public Rectangle getRect() {
            return fRect;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MessageHyperlink that = (MessageHyperlink) o;

            // Both href and area take part, so re-rendering a row adds no duplicates. The same
            // href at two places is kept twice.
            return fHref.equals(that.fHref) && fRect.equals(that.fRect);

        }

        @Override
        public int hashCode() {
            int result = fRect.hashCode();
            result = 31 * result + fHref.hashCode();
            return result;
        }
    }
}
