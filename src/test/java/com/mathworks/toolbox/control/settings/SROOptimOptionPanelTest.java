package com.mathworks.toolbox.control.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The response optimisation options: the host's choices come back as set, and the pattern search
 * method turns the algorithm choice off.
 */
class SROOptimOptionPanelTest {
    @Test
    void patternSearchTurnsTheAlgorithmChoiceOff() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SROOptimOptionPanel panel = new SROOptimOptionPanel();
            JComboBox<?> algorithms = combo(panel, "cmbAlgorithms");
            assertTrue(algorithms.isEnabled());
            panel.setIndices(new int[] {1, 0, 1, 0, 1, 4});
            assertArrayEquals(new int[] {1, 0, 1, 0, 1, 4}, panel.getIndices());
            assertFalse(algorithms.isEnabled());
        });
    }

    private static JComboBox<?> combo(Container c, String item) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox && item.equals(child.getName()))
                return (JComboBox<?>) child;
            if (child instanceof Container) {
                JComboBox<?> found = combo((Container) child, item);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
