package com.mathworks.page.plottool.propertyeditor.controls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Property editor's curvature fields (under Xvfb): a typed curvature outside 0..1 is refused with
 * a message, and the shown curvature stays as it was.
 */
class CurvatureControlEntryTest {

    @Test
    void notANumberTypedAsCurvatureIsRefused() throws Exception {
        final CurvatureControl[] control = new CurvatureControl[1];
        final boolean[] refused = new boolean[1];
        // the refusal's message is closed as soon as it opens
        AWTEventListener closer = event -> {
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
                refused[0] = true;
                ((Window) event.getSource()).dispose();
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(() -> {
                control[0] = new CurvatureControl("Curvature", null, "Rectangle");
                control[0].setDisplayedValue(new double[] { 0.2, 0.3 });
                control[0].fXTF.setText("NaN");
                control[0].doEventResponse(control[0].fXTF);
            });
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
        }
        final Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = control[0].getDisplayedValue());
        assertArrayEquals(new double[] { 0.2, 0.3 }, (double[]) shown[0]);
        assertTrue(refused[0]);
    }
}
