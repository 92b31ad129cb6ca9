/*
 * Renders one plot browser table cell as an optional indent, a legend icon and a name label. A
 * single panel is reused for every cell, so each call sets the text and the spacer and icon
 * visibility for the value's type. It then applies the table's selection colors or normal colors.
 * Axes and uipanel rows show only their name and may raise the table's row height. Series rows are
 * indented with a legend icon, and separators are blank and never painted as selected.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IdentifierCellRenderer extends MJPanel implements TableCellRenderer {

    MJLabel     fLabel;
    LegendIcon  fIcon;
    Component   fSpacer1;
    Component   fSpacer2;

    public IdentifierCellRenderer() {
        fLabel = new MJLabel();
        fIcon = new LegendIcon();
        // A 10x15 leading indent for series rows; fSpacer2 is a 5-pixel gap between the icon and
        // the label.
        fSpacer1 = Box.createRigidArea(new Dimension(10, 15));
        fSpacer2 = Box.createRigidArea(new Dimension(5, 0));

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 15));

        // A left-aligned flow with no gaps keeps the pieces packed in order (indent, icon, gap,
        // label), and placing it WEST keeps the group at its natural width.
        MJPanel tmpPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tmpPanel.setOpaque(false);
        tmpPanel.add(fSpacer1);
        tmpPanel.add(fIcon);
        tmpPanel.add(fSpacer2);
        tmpPanel.add(fLabel);
        add(tmpPanel, BorderLayout.WEST);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int rowIndex, int vColIndex) {
        boolean noSelect = false;

        if (value instanceof PlotBrowser.AxesProxy) {
            String msg = ((PlotBrowser.AxesProxy)value).getName();
            fLabel.setText(msg);
            fSpacer1.setVisible(false);
            fSpacer2.setVisible(false);
            fIcon.setVisible(false);
            // grow the row height if it is too small
            if (table != null && table.getRowHeight() < this.getPreferredSize().height) {
                table.setRowHeight(this.getPreferredSize().height);
            }
        } else if (value instanceof PlotBrowser.UIPanelProxy) {
            String msg = ((PlotBrowser.UIPanelProxy)value).getName();
            fLabel.setText(msg);
            fSpacer1.setVisible(false);
            fSpacer2.setVisible(false);
            fIcon.setVisible(false);
            // grow the row height if it is too small
            if (table != null && table.getRowHeight() < this.getPreferredSize().height) {
                table.setRowHeight(this.getPreferredSize().height);
            }
        } else if (value instanceof ChartObjectProxyFactory.SeriesProxy) {
            String msg = ((ChartObjectProxyFactory.SeriesProxy)value).getName();
            fLabel.setText(msg);
            fSpacer1.setVisible(true);
            fSpacer2.setVisible(true);
            fIcon.setVisible(true);
            fIcon.setSeriesProxy((ChartObjectProxyFactory.SeriesProxy)value);
        } else if (value instanceof PlotBrowser.BrowserSeparator) {
            // Separators are drawn with the normal background even when the row is selected.
            noSelect = true;
            fLabel.setText("");
            fSpacer1.setVisible(true);
            fSpacer2.setVisible(true);
            fIcon.setVisible(false);
        }

        // Without a table there are no colors to copy, so the content set above is returned as it
        // is.
        if (table == null) {
            return this;
        }

        if (isSelected && !noSelect) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
            fLabel.setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
            fLabel.setForeground(table.getForeground());
        }

        setEnabled(table.isEnabled());
        setFont(table.getFont());
        setOpaque(true);

        return this;
    }
}
