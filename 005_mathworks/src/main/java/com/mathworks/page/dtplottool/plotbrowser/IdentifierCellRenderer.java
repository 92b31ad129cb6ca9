/*
 * Renders the name column of the plot browser table with one reused panel: a left-aligned row
 * holding a spacer, a legend icon, a spacer and a label. Axes and uipanel rows show only the name
 * and may raise the table's row height. Series rows show the spacers and a LegendIcon built from
 * the series proxy, and separator rows show blank spacing. Selection colors apply to every row
 * kind except separators, and the font and enabled state come from the table.
 */
package com.mathworks.page.dtplottool.plotbrowser;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.PlotBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IdentifierCellRenderer extends MJPanel implements
        TableCellRenderer {

	MJLabel fLabel;

	LegendIcon fIcon;

	Component fSpacer1;

	Component fSpacer2;

	public IdentifierCellRenderer(PlotBrowser plotBrowser) {
		fLabel = new MJLabel();
		fIcon = new LegendIcon(plotBrowser);
		// border layout
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 15));

		// This 10 by 15 rigid area indents series and separator rows by 10 pixels and, while
		// visible, keeps the row content at least 15 pixels tall.
		fSpacer1 = Box.createRigidArea(new Dimension(10, 15));
		fSpacer2 = Box.createRigidArea(new Dimension(5, 0));
		MJPanel pnl = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnl.setOpaque(false);
		pnl.add(fSpacer1);
		pnl.add(fIcon);
		pnl.add(fSpacer2);
		pnl.add(fLabel);
		// Placing the flow panel at WEST keeps the content at its preferred width on the left
		// rather than stretched across the cell.
		add(pnl, BorderLayout.WEST);

	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Each branch below sets all three visibility flags because the shared panel keeps
		// whatever the previous row set.
		boolean isSeparator = false;
		String name = null;
		if (value instanceof PlotBrowser.AxesProxy) {
			name = ((PlotBrowser.AxesProxy) value).getName();

			fLabel.setText(name);

			// suppress all non-name rendering for axis
			fSpacer1.setVisible(false);
			fSpacer2.setVisible(false);
			fIcon.setVisible(false);

			// update row heights, only if too small
			if (table != null && table.getRowHeight() < getPreferredSize().height)
				table.setRowHeight(getPreferredSize().height);
		} else if (value instanceof PlotBrowser.UIPanelProxy) {
			name = ((PlotBrowser.UIPanelProxy) value).getName();

			fLabel.setText(name);

			// suppress all non-name rendering for uipanel
			fSpacer1.setVisible(false);
			fSpacer2.setVisible(false);
			fIcon.setVisible(false);

			// update row heights, only if too small
			if (table != null && table.getRowHeight() < getPreferredSize().height)
				table.setRowHeight(getPreferredSize().height);
		} else if (value instanceof PlotBrowser.SeriesProxy) {
			name = ((PlotBrowser.SeriesProxy) value).getName();
			fLabel.setText(name);

			// show everything
			fSpacer1.setVisible(true);
			fSpacer2.setVisible(true);
			fIcon.setVisible(true);
			// setSeriesProxy also rebuilds the icon's marker image, so this work repeats every
			// time the row is rendered.
			fIcon.setSeriesProxy((PlotBrowser.SeriesProxy) value);
		} else if (value instanceof PlotBrowser.BrowserSeparator) {
			isSeparator = true;
			// An empty label keeps separator rows free of text, while the visible spacers keep
			// their height.
			fLabel.setText("");
			// only show spacers
			fSpacer1.setVisible(true);
			fSpacer2.setVisible(true);
			fIcon.setVisible(false);
		}

		if (isSelected && (!isSeparator)) {
			// don't highlight separators
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
			fLabel.setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
			fLabel.setForeground(table.getForeground());
		}

		// Enabled state, font and opacity are reapplied on every call, so changes to the table
		// show on the next repaint, and opacity makes the chosen background visible.
		setEnabled(table.isEnabled());
		setFont(table.getFont());
		setOpaque(true);

		return this;

	}
}
