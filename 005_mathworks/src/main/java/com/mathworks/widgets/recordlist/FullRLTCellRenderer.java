package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.border.DashedBorder;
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

/**
 * A cell renderer used for most text fields in the RecordlistTable
 *
 * It combines an MJPanel holding the record icon with an MJLabel holding the
 * cell text. With LEFT alignment the text is placed next to the icon, otherwise
 * it is placed at the right edge of the column.
 */
class FullRLTCellRenderer implements TableCellRenderer
{
    private static final Color MAC_BACKGROUND_COLOR = SystemColor.textHighlight;
    private int fAlignment; // one of JLabel.LEFT, JLabel.CENTER or JLabel.RIGHT
    private IRecordIconProvider fRIP;

    FullRLTCellRenderer(int alignment, IRecordIconProvider rip)
    {
        fAlignment = alignment;
        fRIP = rip;
    }

    public Component getTableCellRendererComponent(final JTable table, Object value, 
            boolean isSelected, 
            final boolean hasFocus,
            final int row, 
            final int column)
    {
        // Defaults to focused when the table is not a RecordlistTable.
        boolean hasAppearanceFocus = true;
        if (table instanceof RecordlistTable)
        {
            hasAppearanceFocus = ((RecordlistTable)table).hasAppearanceFocus();
        }

        // For other tables these defaults stay. No column matches -1, so no icon is shown, and the
        // row is used as is.
        int primaryIndex = -1;
        int primaryViewIndex = -1;
        boolean fullCellSelection = false;
        int modelRow = row;
        if (table instanceof RecordlistTable)
        {
            // get primary information here
            primaryIndex = ((RecordlistTable)table).getPrimaryFieldIndex();
            // The primary field index is a model index. Its view index is -1 when that column is
            // hidden, and then no cell gets an icon.
            primaryViewIndex = table.convertColumnIndexToView(primaryIndex); // table could have columns in different order
            fullCellSelection = ((RecordlistTable)table).getFullCellSelection();
            modelRow = ((RecordlistTable)table).convertRowIndexToUnderlyingModel(row); // view row to model row
        }

        Icon icon = null;
        if(fRIP != null && column == primaryViewIndex)
        {
            // The icon lookup uses the model row, while the selection checks below use the view
            // row.
            icon = fRIP.getRecordIcon(modelRow);
        }

        Color cellBackgroundColor = table.getBackground();
        Color cellForegroundColor = table.getForeground();

        // if it's macintosh, always does row selection. Also do it for full cell selection mode
        // on any platform.
        if ((PlatformInfo.isMacintosh() || fullCellSelection) && table.getSelectionModel().isSelectedIndex(row))
        {
            // With focus, the whole row uses the system highlight colour; otherwise it uses the
            // table's selection background.
            if(hasAppearanceFocus)
            {
                cellBackgroundColor = MAC_BACKGROUND_COLOR;
            } 
            else 
            {
                cellBackgroundColor = table.getSelectionBackground();
            }
        }

        // The main panel component
        MJPanel pMain = new MJPanel();
        // A new component tree is built for every cell, so nothing carries over between cells.
        pMain.setLayout(new BorderLayout());
        pMain.setBackground(cellBackgroundColor); 

        // The icon (Left only) + text panel 
        IconPanel pIcon = new IconPanel();
        pIcon.setBackground(cellBackgroundColor); 

        pIcon.setLayout(new BorderLayout());

        // The Icon label
        MJLabel label_icon = new MJLabel();
        label_icon.setBackground(cellBackgroundColor);

        MJLabel label_text = new MJLabel((value == null) ? "" :value.toString());
        label_text.setBackground(cellBackgroundColor);

        // Set the appearance/content of the label_text
        label_text.setForeground(cellForegroundColor);
        label_text.setFont(table.getFont());
        label_text.setHorizontalAlignment(fAlignment);
        label_text.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
        label_text.setOpaque(true);

        // selection colors and focus rectangle
        if (!PlatformInfo.isMacintosh() && !fullCellSelection)
        {
            if(isSelected)
            {
                // Only in this mode does the icon switch to its selected form, and only the text
                // label is highlighted.
                icon = RecordlistTable.createSelectedIcon(icon);
                if(hasFocus)
                {
                    label_text.setBackground(SystemColor.textHighlight);
                    label_text.setForeground(SystemColor.textHighlightText);
                    Border compoundBorder = BorderFactory.createCompoundBorder(new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                            BorderFactory.createEmptyBorder( 0, 1, 0, 5));
                    label_text.setBorder(compoundBorder);
                } 
                else 
                {
                    label_text.setBackground(table.getSelectionBackground());
                    label_text.setForeground(table.getSelectionForeground());
                }
            } 
            else if(hasFocus) 
            {   
                Border compoundBorder = BorderFactory.createCompoundBorder(new DashedBorder(SystemColor.textText, cellBackgroundColor),
                        BorderFactory.createEmptyBorder( 0, 1, 0, 5));
                label_text.setBorder(compoundBorder);
            }   
        }

        // For full cell mode - selected rows show their text in the highlight text color
        if (!PlatformInfo.isMacintosh() && fullCellSelection && hasAppearanceFocus && table.getSelectionModel().isSelectedIndex(row))
        {
            // Keeps the text readable against the highlighted row background.
            label_text.setForeground(SystemColor.textHighlightText);
        }

        label_icon.setIcon(icon);
        // Separate panel so that background and text alignment work at the same time
        MJPanel pTextPanel = new MJPanel();
        pTextPanel.setLayout(new BorderLayout());
        pTextPanel.setBackground(cellBackgroundColor);

        // label text placement within the panel depends on its alignment
        pTextPanel.add(label_text, fAlignment == SwingConstants.LEFT ? BorderLayout.WEST : BorderLayout.EAST);
        // Leaves a one-pixel gap to the left of the text.
        pMain.add(Box.createHorizontalStrut(1), BorderLayout.WEST);

        pMain.add(pTextPanel, BorderLayout.CENTER);

        // Always make sure icon is to the left - do NOT attempt to set this to
        // SwingConstants.LEADING since labels/panels will invert their components!
        pIcon.add(label_icon, BorderLayout.WEST);

        pIcon.add(pMain, BorderLayout.CENTER);

        // Limit the text width to the column width left over by the icon
        int iconWidth = 0;
        if (icon != null)
        {
            iconWidth = icon.getIconWidth(); 
        }

        Dimension dim = label_text.getPreferredSize();
        // For example, a 100-pixel column, a 16-pixel icon and 60-pixel text give min(84, 63) =
        // 63. Text wider than 81 pixels is cut to 84.
        int width = Math.min(table.getColumnModel().getColumn(column).getWidth() - iconWidth, dim.width + 3);
        label_text.setPreferredSize(new Dimension(width, dim.height));

        // Must come after the label is filled, because the accessible name starts from the label
        // text.
        handleAccessibleText(table, primaryViewIndex, pIcon, label_text, row, column);

        return pIcon;
    }

    class IconPanel extends MJPanel
    {
        private Component fComp; // component which provides accessible context

        /**
         * Must be called before getAccessibleContext, which reads this source without a check. The
         * renderer sets it before returning the panel.
         */
        void setAccessibleContextSource(Component comp)
        {
            fComp = comp;
        }

        public AccessibleContext getAccessibleContext()
        {
            return fComp.getAccessibleContext();
        }
    }

    // The IconPanel takes its accessible context from the text label. In the primary
    // column the accessible name also lists the header and value of the other columns.
    private void handleAccessibleText(JTable table, int primaryColumn, IconPanel pIcon, 
            MJLabel label_text, int row, int column)
    {
        pIcon.setAccessibleContextSource(label_text);
        if(column == primaryColumn)
        {
            String accName = label_text.getText();
            // Walks the model columns, skipping those hidden from the view (-1) and those with
            // empty values. For example, text "a" plus a "Size" column holding 10 gives "a, Size
            // 10".
            for(int iii = 0; iii < table.getModel().getColumnCount(); iii++)
            {
                if(table.convertColumnIndexToView(iii) != primaryColumn)
                {
                    int convertedIndex = table.convertColumnIndexToView(iii);
                    if(convertedIndex != -1)
                    {
                        Object tmpValue = table.getValueAt(row, convertedIndex);
                        if((tmpValue != null) && (tmpValue.toString().length() > 0))
                        {
                            accName += ", " +
                                table.getColumnModel().getColumn(convertedIndex).getHeaderValue()+ 
                                " " +
                                table.getValueAt(row, convertedIndex);
                        }
                    }
                }
            }
            label_text.getAccessibleContext().setAccessibleName(accName);
        }
    }
}
