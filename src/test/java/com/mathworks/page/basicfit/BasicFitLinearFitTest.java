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

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Basic Fitting: opened for a figure with one line, checking "linear" posts the fit request, which
 * the host's listener hands to the engine's basicfitdatastat.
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

    @Test
    void checkingLinearSendsTheFitRequestToTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        final List<Object[]> requests = new CopyOnWriteArrayList<Object[]>();
        // The host's side of the callback: bfitopen answers with the figure's one line (handle 7.5,
        // one axes, no fits checked, 4 significant digits); every other request goes to the engine.
        BasicFit.getCallback().addListener(data -> {
            BasicFit.EventData e = (BasicFit.EventData) data;
            requests.add(e.getArgs());
            if ("bfitopen".equals(e.getArgs()[0])) {
                double[] binfo = {0, 0, 4, 0, 0, 0, 0, 0, 1};
                e.getObserver().completed(10, new Object[] {new Object[] {7.5}, new String[] {"data 1"},
                        new double[] {1}, new boolean[12], binfo, null, "", "", new double[] {12}, null});
            } else {
                new Matlab().fevalConsoleOutput("basicfitdatastat", e.getArgs(), e.getNargout(), e.getObserver());
            }
        });
        final BasicFit bf = BasicFit.showBasicFit(3);
        assertNotNull(bf);
        for (int i = 0; i < 50 && !bf.isInitialized(); i++)
            Thread.sleep(100);
        assertTrue(bf.isInitialized());
        final Frame frame = findFrame("Basic Fitting - 3");
        assertNotNull(frame);
        SwingUtilities.invokeAndWait(() -> fitTable(frame).getModel().setValueAt(Boolean.TRUE, 2, 0));
        Object[] fit = null;
        for (Object[] r : requests)
            if ("bfitcheckfitbox".equals(r[0]))
                fit = r;
        assertNotNull(fit);
        assertEquals(1, fit[1]);     // checked
        assertEquals(7.5, fit[2]);   // the line's handle
        assertEquals(2, fit[3]);     // row 2: linear
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("basicfitdatastat"); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().contains("basicfitdatastat"));
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
