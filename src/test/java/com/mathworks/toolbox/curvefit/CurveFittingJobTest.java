package com.mathworks.toolbox.curvefit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeCurveFitting;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the tool and its Data window; workspace variables x and y of our own are
 * imported into a data set, which the Fitting window fits with a quadratic fit type: the results
 * box shows the engine's answer and the table of fits the fit's data set, type and goodness; the
 * table options show another column of it; Save to Workspace puts the fit, under the name given,
 * and its goodness in the workspace.
 */
class CurveFittingJobTest {

    @Test
    void importsFitsAndSavesADataSetOfWorkspaceVariables() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.clear();
        NativeWorkspace.assign("x", new double[] {0, 1, 2, 3, 4});
        NativeWorkspace.assign("y", new double[] {0, 1, 4, 9, 16});
        NativeCurveFitting.giveOutcome("y vs. x", "poly2", Map.of("results", "f(x) = p1*x^2 + p2*x + p3",
                "sse", 0.0, "rsquare", 1.0, "dfe", 2.0, "adjsquare", 1.0, "rmse", 0.0, "ncoeff", 3.0));
        CountDownLatch opened = new CountDownLatch(1);
        Matlab.whenMatlabIdle(() -> {
            CurveFitting.showCurveFitting();
            DataManager.showDataManager();
            Fitting.createFitting();
            opened.countDown();
        });
        assertTrue(opened.await(10, TimeUnit.SECONDS));

        // Data window: X and Y from the workspace (the None row first), Create Data Set.
        DataManager data = DataManager.getDataManager();
        JComboBox<?> xCombo = (JComboBox<?>) find(data, "combo.Xdata");
        JComboBox<?> yCombo = (JComboBox<?>) find(data, "combo.Ydata");
        waitFor(() -> xCombo.getItemCount() == 3 && yCombo.getItemCount() == 3);
        assertEquals("(none)", xCombo.getItemAt(0));
        EventQueue.invokeAndWait(() -> {
            xCombo.setSelectedItem("x");
            yCombo.setSelectedItem("y");
        });
        assertEquals("y vs. x", ((JTextField) find(data, "textfield.datasetname")).getText());
        EventQueue.invokeAndWait(() -> button(data, "button.createDataSet").doClick());
        JList<?> dataSets = (JList<?>) find(data, "DataSetsList");
        waitFor(() -> dataSets.getModel().getSize() == 1);
        assertEquals("y vs. x", dataSets.getModel().getElementAt(0));

        Fitting fitting = Fitting.getFitting();
        EventQueue.invokeAndWait(() -> button(fitting, "action.newFit").doClick());
        JTable table = (JTable) find(fitting, "FitsTable");
        waitFor(() -> table.getRowCount() == 1 && fitting.createAFit.currentFit != null);
        assertEquals("fit 1", table.getValueAt(0, 0));

        EventQueue.invokeAndWait(() -> {
            fitting.createAFit.dataSet.setSelectedItem("y vs. x");
            fitting.createAFit.fitType.setSelectedItem("poly2");
            button(fitting, "button.apply").doClick();
        });
        waitFor(() -> "f(x) = p1*x^2 + p2*x + p3".equals(fitting.createAFit.results.getText())
                && "y vs. x".equals(table.getValueAt(0, 1)));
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

        // Save to Workspace: the fit as "quadratic", its goodness under the name offered.
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        EventQueue.invokeLater(() -> button(fitting, "action.exportFit").doClick());
        Window[] save = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if ("Save To Workspace".equals(w.getName()) && w.isShowing()) save[0] = w;
            return save[0] != null;
        });
        EventQueue.invokeAndWait(() -> {
            ((JTextField) find(save[0], "Text Field1")).setText("quadratic");
            button(save[0], "OK").doClick();
        });
        waitFor(() -> NativeWorkspace.value("quadratic") != null && !save[0].isShowing());
        assertEquals(1.0, ((Map<?, ?>) NativeWorkspace.value("goodness")).get("rsquare"));
        EventQueue.invokeAndWait(fitting::dispose);
        EventQueue.invokeAndWait(data::dispose);
    }

    private static AbstractButton button(Container c, String name) {
        return (AbstractButton) find(c, name);
    }

    private static Component find(Container c, String name) {
        if (!EventQueue.isDispatchThread()) { // the windows change their components on the event thread
            Component[] found = new Component[1];
            try {
                EventQueue.invokeAndWait(() -> found[0] = find(c, name));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0];
        }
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
