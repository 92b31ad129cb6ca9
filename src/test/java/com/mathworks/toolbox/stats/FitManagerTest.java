package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The Fit Manager shows the fits of the engine's fit database, and drops a fit that is deleted. */
class FitManagerTest {

    @Test
    void listsTheEnginesFitsAndDropsADeletedOne() throws Exception {
        NativeMatlab.startEngine(false);
        UDDObject fit = new UDDObject(Map.of("name", "fit normal", "dataset", "heights", "fittype", "param",
                "distname", "normal", "isGood", true, "plot", 1, "showbounds", 0, "enablebounds", 1.0));
        DistributionFitting.fitList = new UDDObject();
        DistributionFitting.fitList.connect(fit);
        DistributionFitting.datasetList = new UDDObject();
        DistributionFitting.outlierList = new UDDObject();
        EventQueue.invokeAndWait(() -> {
            DistributionFitting.showDistributionFitting();
            FitManager.showFitManager();
        });
        JTable table = onEdt(() -> table(FitManager.getFitManager()));
        waitForRows(table, 1);
        assertEquals("fit normal", table.getValueAt(0, 2));
        assertEquals("heights", table.getValueAt(0, 3));
        assertEquals(List.of("fit normal"), FitsManager.getFitsManager().getGoodFitNames());

        FitsManager.getFitsManager().deleteFits(new UDDObject[] {fit});
        waitForRows(table, 0);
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

    private static void waitForRows(JTable table, int rows) throws Exception {
        for (int i = 0; i < 50 && table.getRowCount() != rows; i++) Thread.sleep(100);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(rows, table.getRowCount());
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
