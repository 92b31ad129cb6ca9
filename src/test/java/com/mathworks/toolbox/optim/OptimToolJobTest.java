package com.mathworks.toolbox.optim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The optimization tool (run under Xvfb), opened as the engine opens it with the solvers it has:
 * choosing a solver shows that solver's options, and Start sends the problem to the engine, whose
 * final point (the engine stand-in's: the start point) the results table shows; a line in the status
 * keeps a second run apart from the first.
 */
class OptimToolJobTest {

    private OptimGUI gui;

    @Test
    void solverChoiceShowsItsOptionsAndStartReachesTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        SwingUtilities.invokeAndWait(() -> gui = new OptimGUI(new Hashtable<Object, String>(),
            new Hashtable<String, String>(), "fmincon fminsearch fminunc", false));
        try {
            JComboBox solver = (JComboBox) named(gui, "SolverCombo");
            assertEquals(3, solver.getItemCount());

            select(solver, "fminsearch");
            assertFalse(showing("lbTF"), "fminsearch has no bounds");
            assertTrue(showing("TolXTF"));
            select(solver, "fmincon");
            assertTrue(showing("lbTF"));
            assertTrue(showing("TolConTF"));

            SwingUtilities.invokeAndWait(() -> {
                JComboBox objective = (JComboBox) named(gui, "objectiveComboBox");
                objective.setSelectedItem("@(x) x(1)^2+x(2)^2");
                ((JTextField) named(gui, "X0V1TF")).setText("[1 2]");
                ((JTextField) named(gui, "X0V1TF")).postActionEvent();
                ((JTextField) named(gui, "lbTF")).setText("[-5 -5]");
                ((JTextField) named(gui, "ubTF")).setText("[5 5]");
            });
            int before = NativeMatlab.evaluated().size();
            run();
            assertEquals("optimguiswitchyard", NativeMatlab.evaluated().get(before));
            run();
            SwingUtilities.invokeAndWait(() -> {
                JTable results = (JTable) named(gui, "DisplayTable");
                assertEquals(1.0, results.getValueAt(0, 0));
                assertEquals(2.0, results.getValueAt(0, 1));
                String status = ((JTextArea) named(gui, "StatusTA")).getText();
                assertTrue(status.matches("(?s).*\\n-{10,}\\n.*"), status);
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> gui.close());
        }
    }

    /** Hessian typed as a multiply function, then switched to a Hessian function: only HessFcn stays set. */
    @Test
    void hessianFunctionChoiceClearsTheMultiplyFunction() throws Exception {
        NativeMatlab.startEngine(false);
        SwingUtilities.invokeAndWait(() -> gui = new OptimGUI(new Hashtable<Object, String>(),
            new Hashtable<String, String>(), "fmincon", false));
        try {
            SwingUtilities.invokeAndWait(() -> {
                OptimGUIOptionWidgets.InteriorPointHessFunction hessian = (OptimGUIOptionWidgets.InteriorPointHessFunction)
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("HessFcn");
                hessian.getTextField().setText("@hess");
                hessian.getMultRB().doClick();
                hessian.getFcnRB().doClick();
            });
            OptimGUIModels models = OptimGUIModels.getOptimGUIModels();
            assertEquals("@hess", models.getCompleteOptionModelValue("HessFcn"));
            assertEquals("[]", models.getCompleteOptionModelValue("HessMult"));
        } finally {
            SwingUtilities.invokeAndWait(() -> gui.close());
        }
    }

    /** Start, then wait until the run is over (Start is enabled again). */
    private void run() throws Exception {
        AbstractButton start = (AbstractButton) named(gui, "Start");
        SwingUtilities.invokeAndWait(start::doClick);
        boolean[] done = new boolean[1];
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> done[0] = start.isEnabled());
        }
        assertTrue(done[0]);
    }

    private boolean showing(String name) {
        Component c = named(gui, name);
        return c != null && c.isShowing();
    }

    private static void select(JComboBox combo, String solver) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i).toString().startsWith(solver + " "))
                    combo.setSelectedIndex(i);
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static Component named(Component c, String name) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> named(c, name));
        if (name.equals(c.getName()))
            return c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                Component found = named(k, name);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
