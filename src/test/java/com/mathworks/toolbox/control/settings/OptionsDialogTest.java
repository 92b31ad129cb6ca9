package com.mathworks.toolbox.control.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The control design options frame, for response optimisation and for parameter estimation: its
 * simulation and optimisation tabs open with their option panels.
 */
class OptionsDialogTest {
    @Test
    void opensWithItsSimulationAndOptimizationTabs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (String type : new String[] {OptionsDialog.SRO, OptionsDialog.SPE}) {
                OptionsDialog dialog = new OptionsDialog(null, type);
                JTabbedPane tabs = tabs(dialog.getContentPane());
                assertEquals(2, tabs.getTabCount());
                assertEquals("Simulation Options", tabs.getTitleAt(0));
                assertEquals(dialog.getOptimOptionPanel(), tabs.getComponentAt(1));
                dialog.dispose();
            }
        });
    }

    private static JTabbedPane tabs(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTabbedPane)
                return (JTabbedPane) child;
            if (child instanceof Container && tabs((Container) child) != null)
                return tabs((Container) child);
        }
        return null;
    }
}
