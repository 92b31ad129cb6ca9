/*
 * Wraps a delegate table cell renderer so each rendered cell sits on an opaque panel filled with a
 * color chosen per difference. The superclass supplies the delegate's component.
 * decorateCellRendererComponent then reuses one panel, lays it out again around that component and
 * paints it with the color the transformer picks for the difference.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.table.DifferenceCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Transformer;

public class BackgroundColorSettingCellRenderer<S, T extends Difference<S>> extends DifferenceCellRenderer<S, T> {
    private static final String NAME = "Color.cellRenderer";

    private final Transformer<T, Color> fRowColorDeterminant;
    /**
     * One panel serves every cell, so a returned component holds its content only until the next
     * render call.
     */
    private final JPanel fColoredPanel;

    public BackgroundColorSettingCellRenderer(final TableCellRenderer renderer, final Transformer<T, Color> rowColorDeterminant) {
        super(renderer);

        fRowColorDeterminant = rowColorDeterminant;

        fColoredPanel = new JPanel();
        fColoredPanel.setOpaque(true);
        fColoredPanel.setName(NAME);
    }

    @Override
    protected Component decorateCellRendererComponent(final JComponent renderedComponent, final T difference) {
        // The panel is reused, so the previous cell's component must be removed before the new one
        // is added.
        fColoredPanel.removeAll();

        //  Add the rendered component and have the GroupLayout stretch it to fill the layout
        //
        final GroupLayout layout = new GroupLayout(fColoredPanel);
        fColoredPanel.setLayout(layout);
        // A minimum of 0 and a maximum of Integer.MAX_VALUE let the component shrink or stretch
        // across the whole cell width.
        layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(renderedComponent, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(renderedComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));

        //  Set the background of this panel to the row color and expose it as a client property
        //
        final Color rowColor = fRowColorDeterminant.transform(difference);
        fColoredPanel.setBackground(rowColor);
        // The "Color" client property exposes the chosen color to code that inspects the rendered
        // component.
        fColoredPanel.putClientProperty("Color", rowColor);

        return fColoredPanel;
    }
}
