package com.mathworks.toolbox.control.sisogui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The SISO tool's block parameter table (compensator tuning): a value moves the slider within the
 * bounds, a bound that is not a number is refused, infinite bounds lock the slider.
 */
class BlockParameterTableModelTest {
    @Test
    void valueMovesSliderAndBadBoundIsRefused() {
        BlockParameterTableModel model = new BlockParameterTableModel(
                new String[] {"Parameter", "Value", "Minimum", "Slider", "Maximum"});
        model.setData(new Object[][] {
            {"Gain", "2.5", "0", 250, "10"},
            {"Zero", "-3", "-inf", 0, "inf"}});

        model.setValueAt("5", 0, 1);
        assertEquals(500, model.getValueAt(0, 3));

        model.setValueAt("abc", 0, 2);
        assertEquals("0", model.getValueAt(0, 2));

        model.setValueAt(100, 0, 3);
        assertEquals(1.0, Double.parseDouble((String) model.getValueAt(0, 1)), 1e-12);

        assertTrue(model.isCellEditable(0, 3));
        assertFalse(model.isCellEditable(1, 3));
        assertTrue(model.isCellEditable(1, 1));
    }

    @Test
    void valueThatIsNotANumberIsRefusedAndBoundsStayEditable() {
        BlockParameterTableModel model = new BlockParameterTableModel(
                new String[] {"Parameter", "Value", "Minimum", "Slider", "Maximum"});
        model.setData(new Object[][] {{"Gain", "2.5", "0", 250, "10"}});

        model.setValueAt("abc", 0, 1);
        assertEquals("2.5", model.getValueAt(0, 1));

        model.setValueAt("20", 0, 4);
        assertEquals("20", model.getValueAt(0, 4));
        assertEquals(125, model.getValueAt(0, 3));
    }
}
