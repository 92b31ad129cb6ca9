/*
 * Decorates first-column cells with a striped color bar to the left of the delegate renderer's
 * output. ConditionalDifferenceCellRenderer applies the decoration only where appliesTo holds.
 * decorateCellRendererComponent asks the transformer for a set of colors and puts them on one
 * shared StripedColorPanel. It then lays out that bar and the rendered component side by side on
 * one reused base panel.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.color.StripedColorPanel;
import com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Transformer;

public class ColorBarPaintingCellRenderer<S, T extends Difference<S>> extends ConditionalDifferenceCellRenderer<S, T> {
    private static final String NAME = "ColorBar.cellRenderer";

    private final Transformer<T, Set<Color>> fColorBarDeterminant;
    private final StripedColorPanel fStripedColorPanel;
    private final JComponent fBasePanel;

    public ColorBarPaintingCellRenderer(final TableCellRenderer renderer, final Transformer<T, Set<Color>> colorBarDeterminant) {
        super(renderer);

        fColorBarDeterminant = colorBarDeterminant;

        fStripedColorPanel = new StripedColorPanel();
        // Both panels are non-opaque so whatever lies behind them shows through in the space
        // around the bar and the component.
        fStripedColorPanel.setOpaque(false);

        fBasePanel = new JPanel();
        fBasePanel.setOpaque(false);
        fBasePanel.setName(NAME);
    }

    @Override
    protected boolean appliesTo(final T difference, final int row, final int column) {
        // Only column 0 gets the bar, and the other columns keep the delegate's plain output.
        return 0 == column;
    }

    @Override
    protected Component decorateCellRendererComponent(final JComponent renderedComponent, final T difference) {
        final Set<Color> stripedColors = fColorBarDeterminant.transform(difference);
        fStripedColorPanel.setColors(stripedColors);
        // The colors are also stored under "ColorBarColors" so code inspecting the rendered cell
        // can read which stripes were drawn.
        fBasePanel.putClientProperty("ColorBarColors", stripedColors);

        // The panel is shared across cells, so the last cell's bar and component must be removed
        // before adding this cell's.
        fBasePanel.removeAll();

        final GroupLayout layout = new GroupLayout(fBasePanel);
        fBasePanel.setLayout(layout);
        // The bar stays fixed at its preferred width, while the component, with a minimum of 0 and
        // a maximum of Integer.MAX_VALUE, takes the remaining width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(fStripedColorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(renderedComponent, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fStripedColorPanel)
                .addComponent(renderedComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));

        return fBasePanel;
    }
}
