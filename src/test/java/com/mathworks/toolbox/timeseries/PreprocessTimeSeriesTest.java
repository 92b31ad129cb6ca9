package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeTimeSeries;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time-series preprocess dialog on the engine's preprocessing object: the first series'
 * samples fill the raw data table, choosing the other series shows its channels, and samples
 * excluded by hand reach the engine.
 */
class PreprocessTimeSeriesTest {
    @Test
    void seriesShowsAndChoiceAndExclusionReachTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        UDDObject flow = new UDDObject(Map.of("Name", "flow", "Time", new double[] {0, 1, 2},
            "Data", new double[][] {{1.5}, {2.5}, {3.5}}, "TimeUnits", "seconds"));
        UDDObject temp = new UDDObject(Map.of("Name", "temp", "Time", new double[] {0, 10},
            "Data", new double[][] {{20, 21}, {22, 23}}, "TimeUnits", "minutes"));
        UDDObject object = NativeTimeSeries.preprocess(flow, temp);
        Preprocess[] p = new Preprocess[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new Preprocess((MJFrame) null, object);
            p[0].reset(object);
            p[0].showPreprocess();
        });
        try {
            waitFor(() -> p[0].getTable().getRowCount() == 3 && "flow".equals(p[0].getTable().getColumnName(1)));
            assertEquals(2.5, onEdt(() -> p[0].getTable().getValueAt(1, 1)));

            SwingUtilities.invokeAndWait(() -> find(p[0], JComboBox.class, "temp").setSelectedItem("temp"));
            waitFor(() -> p[0].getTable().getColumnCount() == 3 && p[0].getTable().getRowCount() == 2);
            assertEquals(23.0, onEdt(() -> p[0].getTable().getValueAt(1, 2)));
            assertEquals("temp(:,2)*", onEdt(() -> p[0].getModDataTable().getColumnName(2)));
            assertEquals(2, object.getPropertyValue("Position"));

            SwingUtilities.invokeAndWait(() -> {
                p[0].getTable().changeSelection(1, 1, false, false);
                for (Component c : find(p[0].getTable(), JPopupMenu.class, null).getComponents())
                    if ("Exclude".equals(((JMenuItem) c).getText()))
                        ((JMenuItem) c).doClick();
            });
            waitFor(() -> temp.getPropertyValue("Excluded") != null);
            assertArrayEquals(new boolean[] {false, true, false, false}, (boolean[]) temp.getPropertyValue("Excluded"));
        } finally {
            SwingUtilities.invokeAndWait(p[0]::dispose);
        }
    }

    /** The first component of the type (a combo: holding the item) in the container. */
    private static <T> T find(Container root, Class<T> type, String item) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (item == null || indexOf((JComboBox<?>) c, item) >= 0))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, item);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static int indexOf(JComboBox<?> combo, String item) {
        for (int i = 0; i < combo.getItemCount(); i++)
            if (item.equals(combo.getItemAt(i)))
                return i;
        return -1;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        Object[] out = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = read.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) out[0];
        return t;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onEdt(condition); i++)
            Thread.sleep(100);
        assertEquals(true, onEdt(condition));
    }
}
