package com.mathworks.toolbox.slcontrol.Dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The linearization options panel, with its texts from the linearization catalogue: the block by
 * block algorithm offers block reduction, the numerical one its perturbation levels instead.
 */
class LinearizationOptionsPanelTest {
    @Test
    void algorithmChoiceSwitchesItsSettings() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            LinearizationOptionsPanel panel = new LinearizationOptionsPanel();
            panel.getLinearizationAlgoCombo().setSelectedIndex(1);
            assertFalse(panel.getEnableBlockReductionCheckbox().isEnabled());
            assertTrue(panel.getNumericalPertRelEditField().isEnabled());
            panel.getLinearizationAlgoCombo().setSelectedIndex(0);
            assertTrue(panel.getEnableBlockReductionCheckbox().isEnabled());
            assertFalse(panel.getNumericalXPertEditField().isEnabled());
        });
    }
}
