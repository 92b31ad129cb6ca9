/*
 * Renders a record list table cell as a freshly built panel: an icon label on the left and a
 * padded text label aligned left or right, coloured from the table and ListColorUtils. Only the
 * primary column gets an icon from the IRecordIconProvider, looked up by underlying model row.
 * Selection colouring depends on the platform and on whether the RecordlistTable uses full cell
 * selection. For the primary column, the text label's accessible name also carries the other
 * visible columns' headers and values, and the nested IconPanel hands that label's accessible
 * context to assistive technology.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class FullRLTCellRenderer implements TableCellRenderer
{
    private int fAlignment;
    private IRecordIconProvider fRIP;

    FullRLTCellRenderer(int align, IRecordIconProvider rip)
    {
        fAlignment = align;
        fRIP = rip;
    }

    public Component getTableCellRendererComponent(JTable table, Object object, boolean selected, boolean focused, int row, int column)
    {
        // Plain JTables count as focused, have no primary column and keep the view row as the
        // model row.
        boolean hasAppearanceFocus = true;
        if (table instanceof RecordlistTable)
        {
            hasAppearanceFocus = ((RecordlistTable) table).hasAppearanceFocus();
        }

        int primaryFieldIndex = -1;
        boolean fullCellSelection = false;
        int finalModelRowIndex = row;
        if (table instanceof RecordlistTable)
        {
            // Converted to a view index so it compares with the view column argument; it is -1
            // when the primary column is hidden, and then no cell gets an icon.
            primaryFieldIndex = table.convertColumnIndexToView(((RecordlistTable) table).getPrimaryFieldIndex());
            fullCellSelection = ((RecordlistTable) table).getFullCellSelection();
            // Icons are looked up by underlying model row, while the selection checks below keep
            // using the view row.
            finalModelRowIndex = ((RecordlistTable) table).convertRowIndexToUnderlyingModel(row);
        }

        Icon cellIcon = null;
        if (fRIP != null && column == primaryFieldIndex)
        {
            cellIcon = fRIP.getRecordIcon(finalModelRowIndex);
        }

        // The row colors follow the selection model state only in a full cell selection
        // situation (or on the Mac); otherwise the row is painted unselected.
        // Since the renderer may be painting on leak over from another cell in the same row,
        // the params can't be trusted to make the final selection decision for the entire row.
        boolean rowSelected = false;
        if (PlatformInfo.isMacintosh() || fullCellSelection) // Mac L&F
        {
            rowSelected = table.getSelectionModel().isSelectedIndex(row);
        }

        Color backgroundColor = getTableBackgroundColor(table, row, rowSelected, hasAppearanceFocus);
        Color foregroundColor = getTableForegroundColor(table, rowSelected, hasAppearanceFocus);

        MJPanel box = new MJPanel();
        box.setLayout(new BorderLayout());
        box.setBackground(backgroundColor);

        IconPanel iconPanel = new IconPanel();
        iconPanel.setBackground(backgroundColor);
        iconPanel.setLayout(new BorderLayout());

        MJLabel imageLabel = new MJLabel();
        imageLabel.setBackground(backgroundColor);

        // A null value renders as empty text.
        MJLabel lab = new MJLabel(object == null ? "" : object.toString());
        lab.setBackground(backgroundColor);
        lab.setForeground(foregroundColor);
        lab.setFont(table.getFont());
        lab.setHorizontalAlignment(fAlignment);
        // The default padding is 1 top and bottom, 2 left and 6 right; a focus border below
        // replaces it with a dashed border plus 0, 1, 0, 5.
        lab.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
        lab.setOpaque(true);

        // Per-cell selection off the Mac: only the selected cell switches to the selected icon and
        // selection colours. A focused cell gets a dashed border, drawn in the selection colour
        // over a fixed light fill when selected, and in the system text colour over the row
        // background when not.
        if (!PlatformInfo.isMacintosh() && !fullCellSelection)
        {
            if (selected) // Windows single cell selection state changes
            {
                cellIcon = RecordlistTable.createSelectedIcon(cellIcon);
                lab.setBackground(table.getSelectionBackground());
                lab.setForeground(table.getSelectionForeground());

                if (focused)
                {
                    Color lineDrawColor = table.getSelectionBackground();
                    Color spaceDrawColor = new Color(247, 219, 148);
                    DashedBorder dashedBorder = new DashedBorder(lineDrawColor, spaceDrawColor);
                    Border emptyBorder = BorderFactory.createEmptyBorder(0, 1, 0, 5);
                    lab.setBorder(BorderFactory.createCompoundBorder(dashedBorder, emptyBorder));
                }
            }
            else // Windows single cell focus state changes
            {
                if (focused)
                {
                    Color lineDrawColor = SystemColor.textText; // system text color
                    Color spaceDrawColor = backgroundColor;
                    DashedBorder dashedBorder = new DashedBorder(lineDrawColor, spaceDrawColor);
                    Border emptyBorder = BorderFactory.createEmptyBorder(0, 1, 0, 5);
                    lab.setBorder(BorderFactory.createCompoundBorder(dashedBorder, emptyBorder));
                }
            }
        }

        // With full cell selection off the Mac, the background already comes from the row state;
        // only the text colour switches, and only while the table has appearance focus and the row
        // is selected.
        if (!PlatformInfo.isMacintosh() && fullCellSelection)
        {
            if (hasAppearanceFocus)
            {
                if (table.getSelectionModel().isSelectedIndex(row))
                {
                    lab.setForeground(table.getSelectionForeground());
                }
            }
        }

        imageLabel.setIcon(cellIcon);

        MJPanel subPane = new MJPanel();
        subPane.setLayout(new BorderLayout());
        subPane.setBackground(backgroundColor);
        // Any alignment other than SwingConstants.LEFT docks the text on the right.
        subPane.add(lab, fAlignment == SwingConstants.LEFT ? BorderLayout.WEST : BorderLayout.EAST);
        box.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
        box.add(subPane, BorderLayout.CENTER);
        iconPanel.add(imageLabel, BorderLayout.WEST);
        iconPanel.add(box, BorderLayout.CENTER);

        int iconWidth = 0;
        if (cellIcon != null)
        {
            iconWidth = cellIcon.getIconWidth();
        }
        Dimension size = lab.getPreferredSize();
        // Caps the text label at the column width minus the icon width: with a 100 pixel column
        // and a 16 pixel icon, text 60 wide gets min(84, 63) = 63, and text 90 wide is cut to 84.
        lab.setPreferredSize(new Dimension(Math.min(table.getColumnModel().getColumn(column).getWidth() - iconWidth, size.width + 3), size.height));

        handleAccessibleText(table, primaryFieldIndex, iconPanel, lab, row, column);

        return iconPanel;
    }

    private Color getTableBackgroundColor(JTable table, int row, boolean cellHasSelection, boolean hasFocus)
    {
        return ListColorUtils.getListBackgroundColor(table, row, cellHasSelection, hasFocus);
    }

    private Color getTableForegroundColor(JTable table, boolean cellHasSelection, boolean hasFocus)
    {
        return ListColorUtils.getListForegroundColor(table, cellHasSelection, hasFocus);
    }

    /**
     * Always points the panel's accessible context at the text label, then rebuilds the label's
     * name only for the primary column. For primary text "a.m" and a visible column "Size" holding
     * 2, the name becomes "a.m, Size 2"; hidden columns and null or empty values are left out.
     */
    private void handleAccessibleText(JTable table, int primaryFieldIndex, IconPanel iconPanel, MJLabel lab, int row, int column)
    {
        iconPanel.setAccessibleContextSource(lab);
        // If the primary column is being rendered, include the names and
        // values of all other columns to facilitate screen readers.
        if (column == primaryFieldIndex)
        {
            String text = lab.getText();
            for (int i = 0; i < table.getModel().getColumnCount(); i++)
            {
                // Model column indices are mapped to view indices, so the primary column itself is
                // skipped and hidden columns come back as -1.
                if (table.convertColumnIndexToView(i) != primaryFieldIndex)
                {
                    int convertedIdx = table.convertColumnIndexToView(i);

                    // the column is not shown in the view, so do not add it
                    if (convertedIdx == -1)
                    {
                        continue;
                    }
                    // Explicitly check for null value.
                    Object value = table.getValueAt(row, convertedIdx);
                    if (value != null && value.toString().length() > 0)
                    {
                        text += ", " + table.getColumnModel().getColumn(convertedIdx).getHeaderValue() + " " + table.getValueAt(row, convertedIdx);
                    }
                }
            }
            AccessibleContext ac = lab.getAccessibleContext();
            ac.setAccessibleName(text);
        }
    }


    /**
     * fComp must be set before accessibility is queried; getTableCellRendererComponent sets it on
     * every panel it returns.
     */
    class IconPanel extends MJPanel
    {
        private Component fComp;

        void setAccessibleContextSource(Component source)
        {
            fComp = source;
        }

        public AccessibleContext getAccessibleContext()
        {
            // Delegate to the component that actually has the text in it.
            return fComp.getAccessibleContext();
        }
    }
}
