package com.mathworks.toolbox.control.preprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The data preprocessing dialog: the engine's data set fills the raw and the modified data
 * tables (channels column by column), and a reset clears the exclusion rules and filters.
 */
class PreprocessDialogTest {
    @Test
    void engineDataFillsBothTablesAndResetClearsRules() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Preprocess p = new Preprocess((MJFrame) null, (UDDObject) null);
            try {
                p.matlabEvent(new MatlabEvent(3, 0, new Object[] {new String[] {"exp1"}, new double[] {1}}));
                p.new UpdateTableCallback().matlabEvent(new MatlabEvent(3, 0, new Object[] {
                    new double[] {0, 0.5, 1}, new double[] {1, 2, 3, 10, 20, 30},
                    new String[] {"time", "u", "y"}, "s"}));
                assertEquals(3, p.getTable().getRowCount());
                assertEquals(20.0, p.getTable().getValueAt(1, 2));
                assertEquals(3, p.getModDataTable().getColumnCount());
                assertEquals(30.0, p.getModDataTable().getValueAt(2, 2));
                assertEquals("y*", p.getModDataTable().getColumnName(2));
                assertFalse(p.getModDataTable().isCellEditable(0, 1));

                ExclusionPanel rules = p.getExclusionPanel();
                rules.fUpperCheck.setSelected(true);
                assertTrue(rules.fUpperText.isEnabled());
                p.getFilterPanel().fDetrendCombo.setSelectedIndex(2);
                rules.reset();
                p.getFilterPanel().reset();
                assertFalse(rules.fUpperText.isEnabled());
                assertEquals(0, p.getFilterPanel().fDetrendCombo.getSelectedIndex());
            } finally {
                p.dispose();
            }
        });
    }

    @Test
    void failedDataLoadLeavesTheDialogUsable() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Preprocess p = new Preprocess((MJFrame) null, (UDDObject) null);
            try {
                p.matlabEvent(new MatlabEvent(3, 0, new Object[] {new String[] {"exp1", "exp2"}, new double[] {2}}));
                AbstractButton add = button(p.getContentPane(), "Add");
                assertFalse(add.isEnabled());
                p.new UpdateTableCallback().matlabEvent(new MatlabEvent(3, 1, null));
                assertTrue(add.isEnabled());
            } finally {
                p.dispose();
            }
        });
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
