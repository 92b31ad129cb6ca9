/*
 * Wraps a base renderer so cells in column 0 are pushed right by a small fixed gap, while other
 * columns get the base component unchanged. For column 0, the base component is laid out in one
 * reused transparent panel. It sits after a rigid area of 3 by 20, both scaled through
 * ResolutionUtils.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NameColumnOffsetCellRenderer implements TableCellRenderer {
    private final TableCellRenderer fBaseCellRenderer;
    private final JPanel fBasePanel;
    private final Component fOffsetPadding;

    public NameColumnOffsetCellRenderer(TableCellRenderer baseRenderer) {
        fBaseCellRenderer = baseRenderer;
        fBasePanel = new JPanel();
        fBasePanel.setOpaque(false);
        fBasePanel.setName("NameOffset.cellRenderer");

        // The padding is created once and reused in every decorate call, so its scaled size is
        // fixed at construction.
        fOffsetPadding = Box.createRigidArea(new Dimension(ResolutionUtils.scaleSize(3), ResolutionUtils.scaleSize(20)));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The base renderer must return a JComponent, or this cast fails for every column.
        JComponent baseComponent = (JComponent)fBaseCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return 0 == column ? decorate(baseComponent) : baseComponent;
    }

    private Component decorate(JComponent baseComponent) {
        // The panel is shared across all cells, so its old children are removed and a new layout
        // is set each time. Otherwise components from earlier cells would pile up.
        fBasePanel.removeAll();
        GroupLayout layout = new GroupLayout(fBasePanel);
        fBasePanel.setLayout(layout);

        // The padding keeps its preferred width. The base component may shrink to 0 or grow
        // without limit to fill the rest of the cell.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addComponent(fOffsetPadding, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(baseComponent, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
        );
        // Centering vertically keeps the base component level with the 20-pixel-high padding.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(fOffsetPadding, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(baseComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
        );

        return fBasePanel;
  }

}
