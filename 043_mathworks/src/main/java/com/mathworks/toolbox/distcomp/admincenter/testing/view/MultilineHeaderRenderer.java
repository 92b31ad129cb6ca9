package com.mathworks.toolbox.distcomp.admincenter.testing.view;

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
 * One instance renders every header cell, word-wrapping the value over stacked labels with the
 * sort icon on the right; labels are reused across calls.
 */
@SuppressWarnings("serial")
public class MultilineHeaderRenderer extends MJPanel implements TableCellRenderer {
    private ArrayList<MJLabel> fLabels;
    private SortedTableHeaderRenderer fSortableRenderer;

    private MJPanel fTextPanel;
    private MJLabel fSortLabel;

    public MultilineHeaderRenderer() {
        fLabels = new ArrayList<MJLabel>();
        fSortableRenderer = new SortedTableHeaderRenderer(new DefaultTableCellRenderer());

        fTextPanel = new MJPanel();
        fSortLabel = new MJLabel();

        this.setOpaque(true);
        this.setLayout(new BorderLayout());

        fTextPanel.setOpaque(false);
        add(fTextPanel);
        fSortLabel.setOpaque(false);
        add(fSortLabel, BorderLayout.EAST);

        // We'll renew the contents of the text-panel as required
        fTextPanel.setLayout(new BoxLayout(fTextPanel, BoxLayout.Y_AXIS));
        fTextPanel.add(Box.createVerticalGlue());
        // The labels go between these two glues, which centres the block of lines vertically.
        fTextPanel.add(Box.createVerticalGlue()); // one above and one below the lines
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {
        if (table == null) {
            throw new IllegalArgumentException("Must be used with a non-null table.");
        }

        JTableHeader header = table.getTableHeader();

        if (header == null) {
            throw new IllegalArgumentException("Table must have a header.");
        }

        // Mimic the header formatting so we can pass as our own
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
        setBorder(new CompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
            new EmptyBorder(2, 2, 2, 2)));

        // Remove text from existing labels and store the sort icon
        for (MJLabel label : fLabels) {
            label.setText("");
            label.setVisible(false);
        }
        // The sort renderer is run with empty text purely to borrow this column's sort-direction
        // icon.
        JLabel temp = (JLabel)fSortableRenderer.getTableCellRendererComponent(table, "", false,
            false, row, col);
        fSortLabel.setIcon(temp.getIcon());

        // Get table column screen width (decreased by the size of sort arrow)
        int colWidth = table.getColumnModel().getColumn(col).getWidth()
            - (getInsets().left + getInsets().right + fSortLabel.getPreferredSize().width);

        // Split the text over gradually adding lines to a string that hasn't yet exceeded
        // the width of the column
        FontMetrics fm = this.getFontMetrics(this.getFont());
        // Splits on single whitespace characters, so consecutive spaces produce empty words.
        String[] splitValue = ((value == null) ? "" : value.toString()).split("\\s");

        String getString = "";
        int line = 0;

        for (String substring : splitValue) {
            String pseudonewstring = getString + (getString.length() == 0 ? "" : " ") + substring;
            // A word is never broken; one wider than the column goes alone on its own line.
            if (fm.stringWidth(pseudonewstring) >= colWidth && getString.length() > 0) {
                setLineText(line++, getString);
                getString = substring;
            } else {
                getString = pseudonewstring;
            }
        }
        // The last accumulated line is always set, so a null or empty value still shows one empty
        // line.
        setLineText(line, getString);

        return this;
    }

    /**
     * Sets (and makes visible) the text that appears on a particular line of the renderer.
     *
     * @param line Zero-indexed line number (e.g. 0, 1, 2).
     * @param text String of text to appear on the labels this line.
     */
    private void setLineText(int line, String text) {
        // Lines must be filled in order: line may equal the label count to append one, but no
        // more.
        if (line > fLabels.size()) {
            throw new IllegalArgumentException("Illegal index");
        }
        MJLabel label;
        if (line == fLabels.size()) {
            // Previously untouched label
            label = new MJLabel();
            label.setOpaque(false);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFont(getFont());
            label.setAlignmentX(0.5F);
            fLabels.add(label);
            // Insert after the existing lines, before the trailing glue
            fTextPanel.add(label, fLabels.size());
        } else {
            label = fLabels.get(line);
        }

        label.setText(text);
        label.setVisible(true);
    }
}
