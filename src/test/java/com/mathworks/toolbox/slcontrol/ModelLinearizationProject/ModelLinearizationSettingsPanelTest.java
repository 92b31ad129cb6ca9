package com.mathworks.toolbox.slcontrol.ModelLinearizationProject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AnalysisIOPanel;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The model linearization panel: the host's analysis I/O points show in the six-column I/O
 * table, whose type column is chosen from the I/O types; the block name is not editable.
 */
class ModelLinearizationSettingsPanelTest {
    @Test
    void ioPointTypeIsChosenFromTheTypes() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AnalysisIOPanel io = new ModelLinearizationSettingsPanel().IOPanel;
            io.IOTableModel.data = new Object[][] {{Boolean.TRUE, "scdplant/Controller", 1, "u", "Input", Boolean.FALSE}};
            io.IOTableModel.fireTableDataChanged();
            assertEquals(6, io.IOTable.getColumnCount());
            assertFalse(io.IOTable.isCellEditable(0, 1));

            assertTrue(io.IOTable.editCellAt(0, 4));
            JComboBox<?> types = (JComboBox<?>) io.IOTable.getEditorComponent();
            assertEquals(5, types.getItemCount());
            types.setSelectedItem("Input - Output");
            assertEquals("Input - Output", io.IOTableModel.getValueAt(0, 4));
        });
    }
}
