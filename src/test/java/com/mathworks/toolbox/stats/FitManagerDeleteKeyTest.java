package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The Delete key in the Fit Manager's table deletes the selected fit (a class of its own: the fits are static). */
class FitManagerDeleteKeyTest {

    @Test
    void deleteKeyDeletesTheSelectedFit() throws Exception {
        NativeMatlab.startEngine(false);
        DistributionFitting.fitList = new UDDObject();
        DistributionFitting.fitList.connect(new UDDObject(Map.of("name", "fit normal", "dataset", "heights",
                "fittype", "param", "distname", "normal", "isGood", true, "plot", 1, "showbounds", 0, "enablebounds", 1.0)));
        DistributionFitting.datasetList = new UDDObject();
        DistributionFitting.outlierList = new UDDObject();
        EventQueue.invokeAndWait(() -> {
            DistributionFitting.showDistributionFitting();
            FitManager.showFitManager();
        });
        JTable[] table = new JTable[1];
        EventQueue.invokeAndWait(() -> table[0] = table(FitManager.getFitManager()));
        for (int i = 0; i < 50 && table[0].getRowCount() != 1; i++) Thread.sleep(100);
        EventQueue.invokeAndWait(() -> {
            table[0].setRowSelectionInterval(0, 0);
            KeyEvent delete = new KeyEvent(table[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : table[0].getKeyListeners()) l.keyPressed(delete);
        });
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of(), FitsManager.getFitsManager().getGoodFitNames());
        EventQueue.invokeAndWait(() -> FitManager.getFitManager().dispose());
    }

    private static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTable) return (JTable) k;
            if (k instanceof Container && table((Container) k) != null) return table((Container) k);
        }
        return null;
    }
}
