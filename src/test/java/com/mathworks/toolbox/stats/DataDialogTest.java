package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the Data dialog: its data combo offers the None row and the workspace's double
 * column, not its scalar nor its text.
 */
class DataDialogTest {

    @Test
    void offersTheWorkspacesDoubleVectors() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.clear();
        NativeWorkspace.assign("x", new double[][] {{1.2}, {0.3}, {-0.5}, {2.1}});
        NativeWorkspace.assign("s", 3.0);
        NativeWorkspace.assign("label", "heights");
        DistributionFitting.datasetList = new UDDObject();
        DistributionFitting.fitList = new UDDObject();
        DistributionFitting.outlierList = new UDDObject();
        CountDownLatch opened = new CountDownLatch(1);
        Matlab.whenMatlabIdle(() -> {
            DistributionFitting.showDistributionFitting();
            Data.showData();
            opened.countDown();
        });
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        JComboBox<?> data = (JComboBox<?>) find(Data.getData(), "combo.data");
        for (int i = 0; i < 50 && data.getItemCount() < 2; i++) Thread.sleep(100);
        List<Object> items = new ArrayList<Object>();
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < data.getItemCount(); i++) items.add(data.getItemAt(i));
        });
        assertEquals(List.of("(none)", "x"), items);
        EventQueue.invokeAndWait(() -> Data.getData().dispose());
    }

    private static Component find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container && find((Container) k, name) != null) return find((Container) k, name);
        }
        return null;
    }
}
