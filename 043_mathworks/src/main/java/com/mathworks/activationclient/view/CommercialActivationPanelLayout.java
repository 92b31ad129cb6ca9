package com.mathworks.activationclient.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The body of an activation page: its components one under another, indented by the given depth,
 * right of the wizard's image column.
 */
public final class CommercialActivationPanelLayout {

    private final JPanel fPanel = new JPanel(new GridBagLayout());
    private final GridBagConstraints fConstraints = new GridBagConstraints();
    private final int fSpace;
    private final int fLeft;

    public CommercialActivationPanelLayout(int space, int left) {
        fSpace = space;
        fLeft = left;
        fPanel.setOpaque(false);
        fConstraints.gridx = 0;
        fConstraints.gridy = 0;
        fConstraints.weightx = 1;
        fConstraints.anchor = GridBagConstraints.NORTHWEST;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
    }

    public void add(JComponent component, int depth) {
        fConstraints.insets = new Insets(fSpace / 2, fLeft + depth * 2 * fSpace, fSpace / 2, fSpace);
        // a push button keeps its own width; texts, fields and tables take the page's
        fConstraints.fill = component instanceof JButton ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        fPanel.add(component, fConstraints);
        fConstraints.gridy++;
    }

    public JPanel getPanel() {
        return fPanel;
    }
}
