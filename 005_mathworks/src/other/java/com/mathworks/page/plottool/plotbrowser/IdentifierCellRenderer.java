/*
 * Renders the plot browser's name column as a label. Series rows also get a legend icon, indented
 * by spacers. Axes and panel rows show only the label, flush left, and may enlarge the table's row
 * height to fit it. Separator rows get a blank label and are never drawn as selected. One panel
 * serves every cell, so each call resets text, visibility and colors; any other value type keeps
 * the text and visibility left by the previous call.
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

/**
 *
 * Identifier cell renderer
 */

public class IdentifierCellRenderer extends MJPanel implements TableCellRenderer {
    MJLabel fLabel = new MJLabel();
    LegendIcon fIcon;
    Component fSpacer1;
    Component fSpacer2;

    public IdentifierCellRenderer(PlotBrowser pb){
        // While visible, the first spacer indents the row by 10 pixels, and its 15-pixel height
        // sets a minimum height for the label row.
        fSpacer1 = Box.createRigidArea(new Dimension(10, 15));
        fSpacer2 = Box.createRigidArea(new Dimension(5, 0));
        fIcon = new LegendIcon(pb);
        setLayout(new BorderLayout());
        // Adds 1 pixel above and below the tallest child, plus 15 pixels on the right.
        setBorder(BorderFactory.createEmptyBorder(1,2,1,15));
        MJPanel labelPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.setOpaque(false);
        labelPanel.add(fSpacer1);
        labelPanel.add(fIcon);
        labelPanel.add(fSpacer2);
        labelPanel.add(fLabel);
        add(labelPanel, BorderLayout.WEST);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
	boolean isSeparator = false;
        if (value instanceof PlotBrowser.AxesProxy){
            String label = ((PlotBrowser.AxesProxy)value).getName();
            fLabel.setText(label);
            fSpacer1.setVisible(false);
            fSpacer2.setVisible(false);
            fIcon.setVisible(false);
	    // Row height only grows. If the table uses 16 and this panel prefers 18, rows become 18
	    // high; a taller setting is left alone.
	    if(table != null && table.getRowHeight() < this.getPreferredSize().height)
		table.setRowHeight(this.getPreferredSize().height);
        } else if (value instanceof PlotBrowser.UIPanelProxy){
            String label = ((PlotBrowser.UIPanelProxy)value).getName();
            fLabel.setText(label);
            fSpacer1.setVisible(false);
            fSpacer2.setVisible(false);
            fIcon.setVisible(false);
	    if(table != null && table.getRowHeight() < this.getPreferredSize().height)
		table.setRowHeight(this.getPreferredSize().height);
        } else if (value instanceof PlotBrowser.SeriesProxy) {
            String label = ((PlotBrowser.SeriesProxy)value).getName();
            fLabel.setText(label);
            fSpacer1.setVisible(true);
            fSpacer2.setVisible(true);
            fIcon.setVisible(true);
            // Setting the proxy makes the icon rebuild its recolored marker image for this series.
            fIcon.setSeriesProxy((PlotBrowser.SeriesProxy)value);
        } else if ( value instanceof PlotBrowser.BrowserSeparator) {
	    isSeparator = true;
	    fLabel.setText("");
            fSpacer1.setVisible(true);
            fSpacer2.setVisible(true);
            fIcon.setVisible(false);
	}

        if(isSelected && !isSeparator) {
            this.setBackground(table.getSelectionBackground());
            this.setForeground(table.getSelectionForeground());
            fLabel.setForeground(table.getSelectionForeground());
        }
        else {
            this.setBackground(table.getBackground());
            this.setForeground(table.getForeground());
            fLabel.setForeground(table.getForeground());
        }

        // The font and enabled state follow the table, and the panel is opaque so that its
        // background fills the cell.
        this.setEnabled(table.isEnabled());
        this.setFont(table.getFont());
        this.setOpaque(true);
        return this;
    }
}
