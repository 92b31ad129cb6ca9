package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Used to render cell contents in full cell selection mode; uses all the space
 * in the cell.
 */
public class FullRLTCellRenderer implements TableCellRenderer {

    private int fAlignment;
    private IRecordIconProvider fPrimaryRIP;
    private IRecordSecondaryIconProvider fSecondaryRIP;

    public FullRLTCellRenderer(int alignment, IRecordIconProvider primaryRIP, IRecordSecondaryIconProvider secondaryRIP) {
        fAlignment = alignment;
        fPrimaryRIP = primaryRIP;
        fSecondaryRIP = secondaryRIP;
    }

    /**
     * Builds a new component tree on every call. Icons sit on the west of mainPanel and the text
     * panel in the center, and every part takes the row background so the cell looks uniform.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Tables other than RecordlistTable count as focused, have no primary field (-1, so no
        // icons) and no full cell selection, and use view rows as model rows.
        boolean hasAppearanceFocus = true;
        if (table instanceof RecordlistTable)
            hasAppearanceFocus = ((RecordlistTable) table).hasAppearanceFocus();

        int primaryFieldColumn = -1;
        boolean fullCellSelection = false;
        int dataModelRow = row;
        if (table instanceof RecordlistTable) {
            // Converted to a view index so it can be compared with the view column being rendered.
            primaryFieldColumn = table.convertColumnIndexToView(((RecordlistTable) table).getPrimaryFieldIndex());
            fullCellSelection = ((RecordlistTable) table).getFullCellSelection();
            // Icon providers are queried by underlying model row, so sorting or filtering the view
            // does not give a row another row's icons.
            dataModelRow = ((RecordlistTable) table).convertRowIndexToUnderlyingModel(row);
        }

        // If we don't have an icon provider, or this is not the primary field,
        // we don't show any icons at all.
        Icon primaryIcon = null;
        Icon secondaryIcon = null;
        if (fPrimaryRIP != null && column == primaryFieldColumn) {
            primaryIcon = fPrimaryRIP.getRecordIcon(dataModelRow);

            if (fSecondaryRIP != null && fSecondaryRIP.hasRecordSecondaryIcons()) {
                secondaryIcon = fSecondaryRIP.getRecordSecondaryIcon(dataModelRow);
            }
        }

        // The whole row takes selection colours only on the Mac or in full cell selection.
        // Otherwise the selected look is applied to the label alone further down.
        boolean rowSelected = (PlatformInfo.isMacintosh() || fullCellSelection) && table.getSelectionModel().isSelectedIndex(row);

        Color tableBackgroundColor = getTableBackgroundColor(table, row, rowSelected, hasAppearanceFocus);
        Color tableForegroundColor = getTableForegroundColor(table, rowSelected, hasAppearanceFocus);

        MJPanel panel = new MJPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(tableBackgroundColor);

        MJPanel iconPanel = new MJPanel();
        iconPanel.setBackground(tableBackgroundColor);
        iconPanel.setLayout(new BorderLayout());

        // Specialized panel provides reasonable accessibility for the cell.
        IconPanel mainPanel = new IconPanel();
        mainPanel.setBackground(tableBackgroundColor);
        mainPanel.setLayout(new BorderLayout());

        MJLabel iconLabel = new MJLabel();
        iconLabel.setName("PrimaryIconLabel");
        iconLabel.setBackground(tableBackgroundColor);
        MJLabel secondaryIconLabel = null;
        if (secondaryIcon != null) {
            secondaryIconLabel = new MJLabel();
            secondaryIconLabel.setName("SecondaryIconLabel");
            secondaryIconLabel.setBackground(tableBackgroundColor);
        }

        // A null value renders as empty text.
        MJLabel realLabel = new MJLabel(value == null ? "" : value.toString(), false);
        realLabel.setName("RealIconLabel");
        realLabel.setBackground(tableBackgroundColor);
        realLabel.setForeground(tableForegroundColor);

        // Read-only data is tested first, so a read-only value never goes through the string
        // escape handling.
        if (value instanceof IReadOnlyData) {
            if (((IReadOnlyData) value).isReadOnly()) {
                //For a read-only variable, set the foreground color to high-contrast foreground color
                realLabel.setForeground(SpreadsheetCellRenderer.getContrastingColor(realLabel));
                //display the variable name in italic
                float fontSize = table.getFont().getSize();
                realLabel.setFont(realLabel.getFont().deriveFont(Font.ITALIC, fontSize));
            }
        }
        // Special case for String variables. If contains escapes or backslashes etc,
        // escape these values appropriately.
        else if (value != null &&
                 value instanceof String &&
                 ((String) value).startsWith("\"") &&
                 (((String) value).endsWith("\"") || ((String) value).endsWith(">"))) {
            // Reached only for text that starts with a quote and ends with a quote or '>'. The
            // current column width is passed along.
            StringClassUtils.updateLabelForStringEscapes(value, realLabel, table.getColumnModel().getColumn(column).getWidth());
            realLabel.setFont(table.getFont());
        }
        else {
            realLabel.setFont(table.getFont());
        }

        realLabel.setHorizontalAlignment(fAlignment);
        realLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6)); // This is to prevent icon overlapping text.
        realLabel.setOpaque(true);

        // The cell always uses the full cell; on platforms other than the Mac we have to make sure
        // the selected look is applied to the label and icons explicitly.
        if (!PlatformInfo.isMacintosh() && !fullCellSelection) {
            // Icons are swapped for their selected versions. With focus, the inner empty border is
            // one pixel narrower on each side than the default 1,2,1,6 one, leaving room for the
            // dashed outline.
            if (isSelected) {
                primaryIcon = RecordlistTable.createSelectedIcon(primaryIcon);
                secondaryIcon = RecordlistTable.createSelectedIcon(secondaryIcon);
                realLabel.setBackground(table.getSelectionBackground());
                realLabel.setForeground(table.getSelectionForeground());
                // If the label was selected with concurrent focus, then draw a gold outline around it.
                if (hasFocus)
                    realLabel.setBorder(BorderFactory.createCompoundBorder(new DashedBorder(table.getSelectionBackground(), new Color(247, 219, 148)), BorderFactory.createEmptyBorder(0, 1, 0, 5)));
            }
            else if (hasFocus) {
                realLabel.setBorder(BorderFactory.createCompoundBorder(new DashedBorder(SystemColor.textText, tableBackgroundColor), BorderFactory.createEmptyBorder(0, 1, 0, 5)));
            }
        }
        // In full cell selection the selection foreground is used only while the table has
        // appearance focus. The background was already chosen by getTableBackgroundColor.
        if (!PlatformInfo.isMacintosh() && fullCellSelection && hasAppearanceFocus && table.getSelectionModel().isSelectedIndex(row)) {
            realLabel.setForeground(table.getSelectionForeground());
        }

        // Setup the icons for the panels that are being used
        iconLabel.setIcon(primaryIcon);
        if (secondaryIconLabel != null) {
            secondaryIconLabel.setIcon(secondaryIcon);
        }

        MJPanel textPanel = new MJPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.setBackground(tableBackgroundColor);

        iconPanel.add(iconLabel, BorderLayout.WEST);
        if (secondaryIconLabel != null) {
            iconPanel.add(secondaryIconLabel, BorderLayout.CENTER);
        }
        textPanel.add(realLabel, fAlignment == SwingConstants.LEFT ? BorderLayout.WEST : BorderLayout.EAST);

        // The space to the left of the text is a buffer to make the list look nicer.
        panel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
        panel.add(textPanel, BorderLayout.CENTER);

        mainPanel.add(iconPanel, BorderLayout.WEST);
        mainPanel.add(panel, BorderLayout.CENTER);

        // Make sure that the label dimensions do not make it impossible to see the icon or end of the text.
        int prefIconWidth = 0;
        if (primaryIcon != null) {
            prefIconWidth = primaryIcon.getIconWidth();
        }
        int prefSecondaryWidth = 0;
        if (secondaryIcon != null) {
            prefSecondaryWidth = secondaryIcon.getIconWidth();
        }
        Dimension realDimensions = realLabel.getPreferredSize();
        // Preferred width is the text width plus 3, capped at the column width minus both icon
        // widths. With a 120 column, two 16 icons and 100 of text, the width is min(88, 103) = 88.
        realLabel.setPreferredSize(new Dimension(Math.min(table.getColumnModel().getColumn(column).getWidth() - (prefIconWidth + prefSecondaryWidth), realDimensions.width + 3), realDimensions.height));

        handleAccessibleText(table, primaryFieldColumn, mainPanel, realLabel, row, column);
        return mainPanel;
    }

    private static Color getTableBackgroundColor(JTable table, int row, boolean isSelected, boolean hasFocus) {
        return ListColorUtils.getListBackgroundColor(table, row, isSelected, hasFocus);
    }

    private static Color getTableForegroundColor(JTable table, boolean isSelected, boolean hasFocus) {
        return ListColorUtils.getListForegroundColor(table, isSelected, hasFocus);
    }

    /**
     * For the primary column the accessible name is the label text followed by ", header value"
     * for every other column. Columns not in the view (-1) and empty values are skipped, for
     * example "data, Size 3x3, Class double".
     */
    private static void handleAccessibleText(JTable table, int primaryFieldColumn, IconPanel mainPanel, MJLabel realLabel, int row, int column) {
        mainPanel.setAccessibleContextSource(realLabel);
        // For the primary field, read out all the fields in order.
        if (column == primaryFieldColumn) {
            StringBuilder description = new StringBuilder(realLabel.getText());
            for (int c = 0; c < table.getModel().getColumnCount(); c++) {
                if (table.convertColumnIndexToView(c) != primaryFieldColumn) {
                    int mappedIndex = table.convertColumnIndexToView(c);
                    if (mappedIndex != -1) {
                        Object next = table.getValueAt(row, mappedIndex);
                        if (next != null && !next.toString().isEmpty()) {
                            description.append(", ").append(table.getColumnModel().getColumn(mappedIndex).getHeaderValue()).append(' ').append(table.getValueAt(row, mappedIndex));
                        }
                    }
                }
            }
            realLabel.getAccessibleContext().setAccessibleName(description.toString());
        }
    }

    // The renderer returns an instance of this class that points to the true
    // label it describes, so that accessibility works properly.
    private static class IconPanel extends MJPanel {
        /**
         * Null until setAccessibleContextSource is called. After that, accessibility queries go to
         * that component instead of the panel.
         */
        private Component fComp;

        void setAccessibleContextSource(Component source) {
            fComp = source;
        }

        public AccessibleContext getAccessibleContext() {
            return fComp == null ? super.getAccessibleContext() : fComp.getAccessibleContext();
        }

    }
}
