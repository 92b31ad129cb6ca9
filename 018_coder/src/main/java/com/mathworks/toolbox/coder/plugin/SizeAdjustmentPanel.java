/*
 * Builds a Swing panel that stacks two checkboxes, one for bounded and one for unbounded variable
 * dimensions, above a graph component in a grid-bag layout. Each checkbox state change makes the
 * graph revalidate and repaint, so the graph can reflect the current checkbox settings. Callers
 * embed the panel through getComponent.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public final class SizeAdjustmentPanel {
    private final MJPanel fComponent = new MJPanel(new GridBagLayout());
    private final Graph fGraph;
    private final MJCheckBox fVariableSizeCheckBox;
    private final MJCheckBox fUnboundedCheckBox;

    public SizeAdjustmentPanel() {
        // One constraints object is reused for every add, and gridy is raised before each add, so
        // the components fill rows 1 to 3 of column 1.
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        fVariableSizeCheckBox = new MJCheckBox(CoderResources.getString("option.autovardims.boundedvardims"));
        fUnboundedCheckBox = new MJCheckBox(CoderResources.getString("option.autovardims.unboundedvardims"));
        fGraph = new Graph();

        // A single listener is shared by both checkboxes, since either change needs the same graph
        // refresh.
        final ItemListener graphRepaintListener = new ItemListener() {
            @Override public void itemStateChanged(ItemEvent e) {
                fGraph.revalidate();
                fGraph.repaint();
            }
        };

        fVariableSizeCheckBox.addItemListener(graphRepaintListener);
        fUnboundedCheckBox.addItemListener(graphRepaintListener);

        // These settings apply to all three adds, which is safe to reuse because GridBagLayout
        // copies the constraints at each add.
        c.insets = new Insets(3, 3, 3, 3);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridy++;
        c.gridx = 1;
        fComponent.add(fVariableSizeCheckBox, c);
        c.gridy++;
        fComponent.add(fUnboundedCheckBox, c);
        c.gridy++;
        fComponent.add(fGraph, c);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * The graph is an inner class so it shares the panel instance that refreshes it.
     */
    private class Graph extends MJPanel {
        @Override
        protected void paintComponent(Graphics g) {
        }
    }
}
