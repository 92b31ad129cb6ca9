package com.mathworks.toolbox.simulink.lookuptable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/** The lookup table editor opens its designer: its columns are found by their headers, Generate waits for every minimum and maximum, then asks the engine to design. */
class LUTDesignerDialogTest {

    @Test
    void generateAsksTheEngineToDesign() throws Exception {
        NativeMatlab.startEngine(false);
        LUT[] lut = new LUT[1];
        LUTDesignerDialog[] d = new LUTDesignerDialog[1];
        EventQueue.invokeAndWait(() -> {
            lut[0] = new LUT();
            d[0] = new LUTDesignerDialog(lut[0], "Designer");
            d[0].pack();
            d[0].setVisible(true);
        });
        try {
            assertEquals(1, d[0].getColumnIndex("param"));
            assertEquals(5, d[0].getColumnIndex("spacing"));
            assertFalse(d[0].getGenerateButton().isEnabled());
            LUTDesignerTableModel model = d[0].getInputTable().getTableModel();
            EventQueue.invokeAndWait(() -> {
                for (int row = 0; row < model.getRowCount(); row++) {
                    model.setValueAt("0", row, 2);
                    model.setValueAt("10", row, 3);
                }
            });
            assertTrue(d[0].getGenerateButton().isEnabled());
            EventQueue.invokeAndWait(() -> d[0].getGenerateButton().doClick());
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("sltbldesigner"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().contains("sltbldesigner"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                d[0].dispose();
                lut[0].dispose();
            });
        }
    }

    @Test
    void cancelAfterTickingUseDefaultKeepsTheOwnersBlockList() throws Exception {
        NativeMatlab.startEngine(false);
        Object[][] mine = { { "1", "Interpolation", "mylib/Interp", "1", "2", "", "" } };
        LUT[] lut = new LUT[1];
        LUTBlockPrefDialog[] d = new LUTBlockPrefDialog[1];
        EventQueue.invokeAndWait(() -> {
            lut[0] = new LUT();
            lut[0].setBlksListPrefData(new Object[][] { { "1", "Lookup Table", "simulink/Lookup", "1", "1", "", "" } }, true);
            lut[0].setBlksListPrefData(mine);
            lut[0].setUseDefaultBlksListPref(false);
            d[0] = new LUTBlockPrefDialog(lut[0], "Preferences", false);
        });
        try {
            EventQueue.invokeAndWait(() -> {
                d[0].fUseDefaultChx.doClick();
                button(d[0], LUTResourceBundle.getString("pref.cancel")).doClick();
            });
            Object[][][] kept = new Object[1][][];
            EventQueue.invokeAndWait(() -> kept[0] = lut[0].getBlksListPrefData());
            assertArrayEquals(mine, kept[0]);
        } finally {
            EventQueue.invokeAndWait(() -> {
                d[0].dispose();
                lut[0].dispose();
            });
        }
    }

    private static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            AbstractButton found = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                    ? (AbstractButton) c : c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
