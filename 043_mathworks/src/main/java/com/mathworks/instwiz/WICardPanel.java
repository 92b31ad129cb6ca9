package com.mathworks.instwiz;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * The wizard's page stack: one page shows at a time.
 */
public class WICardPanel extends JPanel {

    private final CardLayout fLayout = new CardLayout();
    private WIPanel fCurrent;

    WICardPanel() {
        setLayout(fLayout);
    }

    public WIPanel getCurrentPanel() {
        return fCurrent;
    }

    void show(WIPanel panel) {
        if (panel.getParent() != this) {
            add(panel, panel.getName());
        }
        fLayout.show(this, panel.getName());
        fCurrent = panel;
    }
}
