package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a header cell as wrapped lines stacked between two glues, with the sort arrow on the
 * east side. One instance renders every column, so labels are reused across calls.
 */
public class MultilineHeaderRenderer extends MJPanel implements TableCellRenderer {

    private ArrayList<MJLabel> fLabels;
    private SortedTableHeaderRenderer fSortableRenderer;
    private MJPanel fTextPanel;
    private MJLabel fSortLabel;

    public MultilineHeaderRenderer() {

        fLabels = new ArrayList<MJLabel>();

        DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
        fSortableRenderer = new SortedTableHeaderRenderer(defaultRenderer);

        //set up this panel with a blank text panel and sort arrow panel
        fTextPanel = new MJPanel();
        fSortLabel = new MJLabel();

        setOpaque(true);
        setLayout(new BorderLayout());
        fTextPanel.setOpaque(false);
        add(fTextPanel);
        fSortLabel.setOpaque(false);
        add(fSortLabel, BorderLayout.EAST);

        //prepare the text panel to handle vertical glue
        fTextPanel.setLayout(new BoxLayout(fTextPanel, BoxLayout.Y_AXIS));
        fTextPanel.add(Box.createVerticalGlue());

        // Add some initial vertical glue; lines added by setLineText go between
        //  the two glues, which keeps the text panel vertically centered
        fTextPanel.add(Box.createVerticalGlue());
    }

    @Override
    public Component getTableCellRendererComponent(
            final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column) {

        if (table == null) {
            throw new IllegalArgumentException("Must be used with a non-null table.");
        }

        JTableHeader tableHeader = table.getTableHeader();
        if (tableHeader == null) {
            throw new IllegalArgumentException("Table must have a header.");
        }

        // set up fonts, borders etc of this panel
        setForeground(tableHeader.getForeground());
        setBackground(tableHeader.getBackground());
        setFont(tableHeader.getFont());
        setBorder(new CompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), new EmptyBorder(2, 2, 2, 2)));

        // The panel still holds the lines of the previous column it rendered. Blank and hide them
        // so that a shorter header does not show stale lines.
        for (MJLabel label : fLabels) {
            label.setText("");
            label.setVisible(false);
        }

        //determine the correct sort arrow icon to use
        JLabel sortLabel = (JLabel) fSortableRenderer.getTableCellRendererComponent(table, "", false, false, row, column);
        fSortLabel.setIcon(sortLabel.getIcon());

        //get the width available in the column header for text
        int columnWidth = table.getColumnModel().getColumn(column).getWidth();
        // Text gets the column width minus the border insets and the arrow width. For example, a
        // 100 px column with insets of 4 + 4 and a 10 px arrow leaves 82 px.
        int wrapWidth = columnWidth - (getInsets().left + getInsets().right + fSortLabel.getPreferredSize().width);

        //rebuild the table text into rows, each being no wider than the width available
        FontMetrics metrics = getFontMetrics(getFont());

        int lineCount = 0;
        String rawText = value == null ? "" : value.toString();
        String currentLine = "";

        // The split is on single whitespace characters, so runs of spaces give empty words. A word
        // wider than wrapWidth is never broken; it takes a line of its own.
        for (String word : rawText.split("\\s")) {
            String separator = currentLine.length() == 0 ? "" : " ";
            // Because the test is >=, a line exactly as wide as the space available also wraps.
            if (currentLine.length() != 0 && metrics.stringWidth(currentLine + separator + word) >= wrapWidth) {
                setLineText(lineCount, currentLine);
                lineCount++;
                currentLine = word;
            } else {
                currentLine += separator + word;
            }
        }
        // The last line is always written, so a null or empty value still shows one visible
        // (empty) label.
        setLineText(lineCount, currentLine);

        return this;
    }

    //text panel must contain lines in sequence, so we can't set a line other than
    //the next line in order
    private void setLineText(final int lineNumber, final String newText) {
        // Lines can only be rewritten or appended one past the end, never skipped, because labels
        // are placed by position in the panel.
        if (lineNumber > fLabels.size()) {
            throw new IllegalArgumentException("Illegal index");
        }

        MJLabel newLabel;
        if (lineNumber == fLabels.size()) {
            newLabel = new MJLabel();
            newLabel.setOpaque(false);
            newLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // The font is copied only when the label is created. Later header font changes do not
            // reach labels that already exist.
            newLabel.setFont(getFont());
            newLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            fLabels.add(newLabel);

            //Labels sit after the leading glue, in line order
            int componentIndex = fLabels.size();
            fTextPanel.add(newLabel, componentIndex);
        } else {
            newLabel = fLabels.get(lineNumber);
        }

        newLabel.setText(newText);
        newLabel.setVisible(true);
    }
}
