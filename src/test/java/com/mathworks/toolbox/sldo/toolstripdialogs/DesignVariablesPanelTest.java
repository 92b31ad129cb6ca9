package com.mathworks.toolbox.sldo.toolstripdialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The response optimisation design variables dialog: the host's variables show with a check box
 * each, a click on one ticks it, and a selected variable enables Remove and Update.
 */
class DesignVariablesPanelTest {
    @Test
    void variablesShowAsCheckBoxesAndSelectionEnablesRemove() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DesignVariablesPanel panel = new DesignVariablesPanel();
            DesignVariablesTable table = panel.getVariablesTable();
            table.setData(new Object[][] {
                {Boolean.FALSE, "Kp", "1", "-inf", "inf", "1"},
                {Boolean.TRUE, "Ki", "0", "-inf", "inf", "1"}});
            JCheckBox shown = (JCheckBox) table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
            assertTrue(shown.isSelected());

            assertTrue(table.editCellAt(0, 0));
            ((JCheckBox) table.getEditorComponent()).doClick();
            assertEquals(Boolean.TRUE, table.getData(1, 1));

            assertFalse(panel.getRemoveButton().isEnabled());
            table.setRowSelectionInterval(1, 1);
            assertTrue(panel.getRemoveButton().isEnabled());
            assertTrue(panel.getUpdateModelButton().isEnabled());
        });
    }
}
