package com.mathworks.toolbox.curvefit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeCurveFitting;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the tool and its Fitting window; a new fit of a data set of our own, with a
 * quadratic fit type, is applied: the results box shows the engine's answer and the table of
 * fits the fit's data set, type and goodness; the table options show another column of it.
 */
class CurveFittingJobTest {

    @Test
    void fitsADataSetAndShowsTheResultInTheTable() throws Exception {
        NativeMatlab.startEngine(false);
        NativeCurveFitting.addDataSet("squares", new double[] {0, 1, 2, 3, 4}, new double[] {0, 1, 4, 9, 16});
        NativeCurveFitting.giveOutcome("squares", "poly2", Map.of("results", "f(x) = p1*x^2 + p2*x + p3",
                "sse", 0.0, "rsquare", 1.0, "dfe", 2.0, "adjsquare", 1.0, "rmse", 0.0, "ncoeff", 3.0));
        CountDownLatch opened = new CountDownLatch(1);
        Matlab.whenMatlabIdle(() -> {
            CurveFitting.showCurveFitting();
            Fitting.createFitting();
            opened.countDown();
        });
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        Fitting fitting = Fitting.getFitting();
        EventQueue.invokeAndWait(() -> button(fitting, "action.newFit").doClick());
        JTable table = (JTable) find(fitting, "FitsTable");
        waitFor(() -> table.getRowCount() == 1 && fitting.createAFit.currentFit != null);
        assertEquals("fit 1", table.getValueAt(0, 0));

        EventQueue.invokeAndWait(() -> {
            fitting.createAFit.dataSet.setSelectedItem("squares");
            fitting.createAFit.fitType.setSelectedItem("poly2");
            button(fitting, "button.apply").doClick();
        });
        waitFor(() -> "f(x) = p1*x^2 + p2*x + p3".equals(fitting.createAFit.results.getText())
                && "squares".equals(table.getValueAt(0, 1)));
        assertEquals("poly2", table.getValueAt(0, 2));
        assertEquals(1.0, table.getValueAt(0, 4));
        assertEquals(5, table.getColumnCount());

        // Table options: ticking a column's box shows that column of the fit.
        EventQueue.invokeAndWait(() -> {
            button(fitting, "action.tableOptions").doClick();
            button(FitsTableOptions.getFitsTableOptions(), "checkbox.Coeff").doClick();
        });
        waitFor(() -> table.getColumnCount() == 6);
        assertEquals(3.0, table.getValueAt(0, 5));
        EventQueue.invokeAndWait(() -> FitsTableOptions.getFitsTableOptions().dispose());
        EventQueue.invokeAndWait(fitting::dispose);
    }

    private static AbstractButton button(Container c, String name) {
        return (AbstractButton) find(c, name);
    }

    private static Component find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container && find((Container) k, name) != null) return find((Container) k, name);
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        EventQueue.invokeAndWait(() -> { });
        assertTrue(condition.getAsBoolean());
    }
}
