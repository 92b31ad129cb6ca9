package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the Data dialog: its data combo offers the None row and the workspace's double
 * column, not its scalar nor its text; choosing the column previews it, and Create Data Set lists
 * the new set.
 */
class DataDialogTest {

    @Test
    void offersTheWorkspacesDoubleVectors() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.clear();
        NativeWorkspace.assign("x", new double[][] {{1.2}, {0.3}, {-0.5}, {2.1}});
        NativeWorkspace.assign("s", 3.0);
        NativeWorkspace.assign("label", "heights");
        CountDownLatch opened = new CountDownLatch(1);
        Matlab.whenMatlabIdle(() -> {
            DistributionFitting.showDistributionFitting();
            Data.showData();
            opened.countDown();
        });
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        JComboBox<?> data = (JComboBox<?>) onEdt(() -> find(Data.getData(), "combo.data"));
        for (int i = 0; i < 50 && data.getItemCount() < 2; i++) Thread.sleep(100);
        List<Object> items = new ArrayList<Object>();
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < data.getItemCount(); i++) items.add(data.getItemAt(i));
        });
        assertEquals(List.of("(none)", "x"), items);

        // Choosing x previews its histogram and enables Create Data Set; creating it lists "x data".
        EventQueue.invokeAndWait(() -> data.setSelectedIndex(1));
        AbstractButton create = (AbstractButton) onEdt(() -> find(Data.getData(), "button.createDataSet"));
        for (int i = 0; i < 100 && !create.isEnabled(); i++) Thread.sleep(100);
        assertTrue(create.isEnabled());
        assertTrue(onEdt(() -> findAll(Data.getData(), c -> c instanceof JLabel && ((JLabel) c).getIcon() != null)) != null);
        EventQueue.invokeAndWait(create::doClick);
        JTable sets = (JTable) onEdt(() -> find(Data.getData(), "dataSetTable"));
        for (int i = 0; i < 100 && sets.getRowCount() == 0; i++) Thread.sleep(100);
        assertEquals(1, sets.getRowCount());
        assertEquals("x data", sets.getValueAt(0, 2));
        EventQueue.invokeAndWait(() -> Data.getData().dispose());
    }

    private static Component findAll(Container c, Predicate<Component> test) {
        for (Component k : c.getComponents()) {
            if (test.test(k)) return k;
            Component inner = k instanceof Container ? findAll((Container) k, test) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static Component find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container && find((Container) k, name) != null) return find((Container) k, name);
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
