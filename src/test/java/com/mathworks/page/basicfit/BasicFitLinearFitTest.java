package com.mathworks.page.basicfit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import host.Graphics;

import org.junit.jupiter.api.Test;

/**
 * Basic Fitting and Data Statistics (under Xvfb), for a figure with one line: checking "linear"
 * posts the fit request, which the host's listener hands to the engine's basicfitdatastat, and the
 * numeric results show the line's coefficients; Data Statistics shows the statistics of its data. With
 * a second line chosen, Basic Fitting shows that line's fit and Data Statistics follows the choice; a fit
 * refused for too few points is not ticked when its line is chosen again.
 */
class BasicFitLinearFitTest {

    private static Frame findFrame(String title) {
        for (Frame f : Frame.getFrames())
            if (title.equals(f.getTitle()) && f.isVisible())
                return f;
        return null;
    }

    /** The fit table: one row a fit type, twelve rows. */
    private static JTable fitTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable && ((JTable) child).getRowCount() == 12)
                return (JTable) child;
            if (child instanceof Container) {
                JTable t = fitTable((Container) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The first component of the type (and the name, unless null) under c. */
    private static <T extends Component> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName())))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, name);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** A figure with the line y = 2x + 1 at x = 1..4, as the host's plot(x, y) makes it. */
    private static Graphics.Handle figureWithLine() {
        Graphics.Handle fig = Graphics.figure("Name", "Data");
        Graphics.line(fig, "XData", new double[] {1, 2, 3, 4}, "YData", new double[] {3, 5, 7, 9});
        return fig;
    }

    private static final List<Object[]> requests = new CopyOnWriteArrayList<Object[]>();

    /** The host's side of the callback, once: every request goes to the engine's basicfitdatastat. */
    private static synchronized void hostListens() {
        NativeMatlab.startEngine(false);
        if (BasicFit.callbackSet())
            return;
        BasicFit.getCallback().addListener(data -> {
            BasicFit.EventData e = (BasicFit.EventData) data;
            requests.add(e.getArgs());
            new Matlab().fevalConsoleOutput("basicfitdatastat", e.getArgs(), e.getNargout(), e.getObserver());
        });
    }

    @Test
    void checkingLinearShowsTheFitOfTheFiguresLine() throws Exception {
        hostListens();
        Graphics.Handle fig = figureWithLine();
        final BasicFit bf = BasicFit.showBasicFit(fig.number);
        assertNotNull(bf);
        for (int i = 0; i < 50 && !bf.isInitialized(); i++)
            Thread.sleep(100);
        assertTrue(bf.isInitialized());
        final Frame frame = findFrame("Basic Fitting - " + (int) fig.number);
        assertNotNull(frame);
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 2, 0));
        Object[] fit = null;
        for (Object[] r : requests)
            if ("bfitcheckfitbox".equals(r[0]))
                fit = r;
        assertNotNull(fit);
        assertEquals(1, fit[1]);     // checked
        assertEquals(2, fit[3]);     // row 2: linear
        // the numeric results (the "more" arrow shows them) give the line's coefficients
        SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "More").doClick());
        String[] results = new String[1];
        for (int i = 0; i < 50 && (results[0] == null || !results[0].contains("p2")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> results[0] = find(frame, JTextArea.class, null).getText());
        }
        assertTrue(results[0].contains("p1 = 2\n") && results[0].contains("p2 = 1\n"), results[0]);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void aSecondDataSetChosenShowsItsFit() throws Exception {
        hostListens();
        Graphics.Handle fig = figureWithLine();
        Graphics.line(fig, "XData", new double[] {1, 2, 3, 4}, "YData", new double[] {1, 4, 9, 16});
        DataStatistics.showDataStats(fig.number);
        final BasicFit bf = BasicFit.showBasicFit(fig.number);
        for (int i = 0; i < 50 && !bf.isInitialized(); i++)
            Thread.sleep(100);
        final Frame frame = findFrame("Basic Fitting - " + (int) fig.number);
        SwingUtilities.invokeAndWait(() -> find(frame, JComboBox.class, "DataSelectorChoice").setSelectedIndex(1));
        boolean[] enabled = new boolean[1];
        for (int i = 0; i < 50 && !enabled[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> enabled[0] = fitTable(frame).isEnabled());
        }
        assertTrue(enabled[0]);
        // quadratic (row 3) of y = x^2, in the numeric results
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 3, 0));
        SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "More").doClick());
        String[] results = new String[2];
        for (int i = 0; i < 50 && (results[0] == null || !results[0].contains("p3")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> results[0] = find(frame, JTextArea.class, null).getText());
        }
        assertTrue(results[0].contains("p1 = 1\n") && results[0].contains("p3 = 0\n"), results[0]);
        // Data Statistics shows the second line: the mean of its Y
        Frame stats = findFrame("Data Statistics - " + (int) fig.number);
        SwingUtilities.invokeAndWait(() -> results[1] = String.valueOf(find(stats, JTable.class, null).getValueAt(2, 3)).trim());
        assertEquals("7.5", results[1]);
        SwingUtilities.invokeAndWait(() -> { frame.dispose(); stats.dispose(); });
    }

    @Test
    void aRefusedFitIsNotTickedAfterSwitchingDataSets() throws Exception {
        hostListens();
        Graphics.Handle fig = figureWithLine();
        Graphics.line(fig, "XData", new double[] {1, 2, 3, 4}, "YData", new double[] {1, 4, 9, 16});
        final BasicFit bf = BasicFit.showBasicFit(fig.number);
        for (int i = 0; i < 50 && !bf.isInitialized(); i++)
            Thread.sleep(100);
        final Frame frame = findFrame("Basic Fitting - " + (int) fig.number);
        // linear (row 2) is made; the 6th degree polynomial (row 7) of the line's 4 points is refused and unticked
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 2, 0));
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 7, 0));
        boolean[] ticked = { true, false };
        for (int i = 0; i < 50 && ticked[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ticked[0] = (Boolean) fitTable(frame).getValueAt(7, 0));
        }
        assertEquals(false, ticked[0]);
        // the second data set, then the first again: each choice waits for the table to come back on
        for (int set : new int[] {1, 0}) {
            SwingUtilities.invokeAndWait(() -> find(frame, JComboBox.class, "DataSelectorChoice").setSelectedIndex(set));
            boolean[] enabled = new boolean[1];
            for (int i = 0; i < 50 && !enabled[0]; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> enabled[0] = fitTable(frame).isEnabled());
            }
            assertTrue(enabled[0]);
        }
        SwingUtilities.invokeAndWait(() -> {
            ticked[0] = (Boolean) fitTable(frame).getValueAt(7, 0);
            ticked[1] = (Boolean) fitTable(frame).getValueAt(2, 0);
        });
        assertEquals(false, ticked[0]);
        assertEquals(true, ticked[1]);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void evaluateSaveStaysOffWhenAFitComesBackWithNothingEvaluated() throws Exception {
        hostListens();
        Graphics.Handle fig = figureWithLine();
        Graphics.line(fig, "XData", new double[] {1, 2, 3, 4}, "YData", new double[] {1, 4, 9, 16});
        final BasicFit bf = BasicFit.showBasicFit(fig.number);
        for (int i = 0; i < 50 && !bf.isInitialized(); i++)
            Thread.sleep(100);
        final Frame frame = findFrame("Basic Fitting - " + (int) fig.number);
        // linear (row 2) of the first data set, with the evaluate panel shown (the "more" arrow twice);
        // the second set, then the first again brings its fit back
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 2, 0));
        SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "More").doClick());
        SwingUtilities.invokeAndWait(() -> find(frame, JButton.class, "More").doClick());
        for (int set : new int[] {1, 0}) {
            SwingUtilities.invokeAndWait(() -> find(frame, JComboBox.class, "DataSelectorChoice").setSelectedIndex(set));
            boolean[] enabled = new boolean[1];
            for (int i = 0; i < 50 && !enabled[0]; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> enabled[0] = fitTable(frame).isEnabled());
            }
            assertTrue(enabled[0]);
        }
        boolean[] state = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            state[0] = (Boolean) fitTable(frame).getValueAt(2, 0);
            state[1] = find(frame, JButton.class, "EvaluateS2WButton").isEnabled();
        });
        assertTrue(state[0]);
        // nothing was evaluated, so there is nothing to save
        assertEquals(false, state[1]);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void dataStatisticsShowTheStatisticsOfTheFiguresLine() throws Exception {
        NativeMatlab.startEngine(false);
        Graphics.Handle fig = figureWithLine();
        DataStatistics.showDataStats(fig.number);
        String[] mean = new String[2];
        Frame[] frame = new Frame[1];
        for (int i = 0; i < 50 && (mean[1] == null || mean[1].isBlank()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = findFrame("Data Statistics - " + (int) fig.number);
                JTable table = frame[0] == null ? null : find(frame[0], JTable.class, null);
                if (table != null) {
                    mean[0] = String.valueOf(table.getValueAt(2, 1)).trim();
                    mean[1] = String.valueOf(table.getValueAt(2, 3)).trim();
                }
            });
        }
        // the means of X and Y
        assertEquals("2.5", mean[0]);
        assertEquals("6", mean[1]);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
