package com.mathworks.activation;

import java.awt.CardLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 *
 * JPanel to hold all other subpanels and display one at a time.
 */

public class ActivatorCardPanel extends JPanel {
    private static ActivatorCardPanel ourInstance = null;
    private final ArrayList panels = new ArrayList(16);
    /**
     * Index into panels of the panel last selected. Calling getCurrentPanel before any selectPanel
     * reads index 0 and throws on an empty list.
     */
    private static int current;

    /**
     * Get the singleton main card panel.
     * @return the main card panel
     */
    public static synchronized ActivatorCardPanel getInstance() {
        if (ourInstance == null) {
            ourInstance = new ActivatorCardPanel();
        }
        return ourInstance;
    }

    private ActivatorCardPanel() {
        super.setLayout(new CardLayout());
    }

    /**
     * Add a panel.
     * @param panel the panel to add
     */
    private void addPanel(ActivatorPanel panel) {
        // The panel's name is its CardLayout key, so it must be set and distinct before the panel
        // is first selected.
        final String strName = panel.getName();
        final ActivatorCardPanel cardPanel = getInstance();
        final CardLayout layout = (CardLayout) cardPanel.getLayout();

        layout.addLayoutComponent(panel, strName);
        panels.add(panel);
        cardPanel.add(panel, strName);
    }

    /**
     * Select a particular panel, adding it first if it is not yet known.
     * @param panel the panel to show
     */
    void selectPanel(ActivatorPanel panel) {
        // A panel is added on its first selection only. activate() runs on every selection,
        // including repeats.
        current = panels.indexOf(panel);
        if (current == -1) {
            addPanel(panel);
            current = panels.indexOf(panel);
        }
        final CardLayout layout = (CardLayout) getLayout();
        layout.show(this, panel.getName());
        final ActivatorPanel currentPanel = (ActivatorPanel) panels.get(current);
        currentPanel.activate();
    }

    /**
     * Get the currently selected panel.
     * @return current panel
     */
    ActivatorPanel getCurrentPanel() {
        return (ActivatorPanel) panels.get(current);
    }

 }
