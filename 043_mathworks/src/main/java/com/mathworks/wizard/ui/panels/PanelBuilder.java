/*
 * Fluent contract for laying out a page row by row: each add method appends a row with its own
 * alignment, and a build method turns the rows collected so far into a panel.
 */
package com.mathworks.wizard.ui.panels;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

interface PanelBuilder {

    PanelBuilder addRow(JComponent... components);
    PanelBuilder addLeftWeightedRow(JComponent... components);
    PanelBuilder addSubRow(JComponent... components);
    PanelBuilder addRightAnchoredRow(JComponent... components);
    PanelBuilder addCustomRow(GridBagConstraints constraints, JComponent... components);
    PanelBuilder insertVerticalFill();
    PanelBuilder addVerticalFillRow(JComponent... components);
    JPanel buildPanel();
    JPanel buildImagelessPanel();
}
