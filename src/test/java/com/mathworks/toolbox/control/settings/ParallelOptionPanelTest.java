package com.mathworks.toolbox.control.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The parallel computing options: restoring "use parallel" from saved settings turns the path
 * dependency editor and its buttons on, as checking the box by hand does.
 */
class ParallelOptionPanelTest {
    @Test
    void restoredUseParallelTurnsTheDependencyControlsOn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ParallelOptionPanel panel = new ParallelOptionPanel();
            assertFalse(panel.getBrowsePathBTN().isEnabled());
            panel.setIndices(new int[] {1});
            assertArrayEquals(new int[] {1}, panel.getIndices());
            assertTrue(panel.getPathDependencyEDT().isEnabled());
            assertTrue(panel.getBrowsePathBTN().isEnabled());
            assertTrue(panel.getDependencyCheckerBTN().isEnabled());
        });
    }
}
