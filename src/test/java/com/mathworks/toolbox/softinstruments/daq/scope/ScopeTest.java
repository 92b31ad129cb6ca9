package com.mathworks.toolbox.softinstruments.daq.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The scope as the engine's softscope function builds it: one hardware channel at 1000 samples/s
 * on one display with its trigger pane, fed blocks of 100 samples as an acquisition delivers them.
 */
class ScopeTest {

    private Scope scope;
    private ScopeDisplay display;
    private Channel channel;

    @BeforeEach
    void openScope() throws Exception {
        NativeMatlab.startEngine(false);
        ScopeDisplay.resetInterval();
        SwingUtilities.invokeAndWait(() -> {
            scope = new Scope();
            scope.createHardwareChannel("CH1", "AnalogInput", 0, 0, 1000.0);
            scope.addToFrame();
            display = scope.defineDisplay("Display1");
            scope.setDisplayXScale(0.05);
            scope.addChannel("CH1", display);
            scope.addTriggerPane("Trigger");
        });
        SwingUtilities.invokeAndWait(() -> scope.getScopeFrame().validate());
        channel = scope.getChannelSet().getChannel("CH1");
    }

    @AfterEach
    void closeScope() throws Exception {
        SwingUtilities.invokeAndWait(() -> scope.getScopeFrame().dispose());
    }

    private void acquire(int blocks, double level) throws Exception {
        for (int b = 0; b < blocks; b++) {
            double[] y = new double[100];
            java.util.Arrays.fill(y, level);
            double t = b * 0.1;
            SwingUtilities.invokeAndWait(() -> channel.plot(y, t));
        }
    }

    @Test
    void theAcquiredSamplesAreDrawnOnTheDisplay() throws Exception {
        acquire(3, 1.0);
        assertEquals(300, channel.getTrace().getYData().length);
        BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> display.paint(image.getGraphics()));
        // The level 1.0 lies one division (at 1 division per volt) above the middle row.
        int row = display.getMidY() - display.getPixelsPerDivision();
        int x = display.value2width(0.1);
        assertEquals(0, image.getRGB(x, row) & 0xFFFFFF, "the trace is drawn in black at its level");
    }

    @Test
    void aClickOnTheTraceMarksTheSampleForTheDataTipAndAClickBesideItClearsIt() throws Exception {
        acquire(3, 1.0);
        int row = display.getMidY() - display.getPixelsPerDivision();
        int x = display.value2width(0.1);
        SwingUtilities.invokeAndWait(() -> display.mousePressed(press(x, row)));
        assertTrue(channel.getTrace().isHit, "the nearest sample is marked");
        SwingUtilities.invokeAndWait(() -> display.mousePressed(press(x, row + 3 * display.getPixelsPerDivision())));
        assertFalse(channel.getTrace().isHit, "a click away from the trace drops the tip");
    }

    private MouseEvent press(int x, int y) {
        return new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void anAcquisitionThatReachesTheRightEdgeStartsTheWindowAgain() throws Exception {
        double rightEdge = scope.getDisplayRightEdgeTime();
        assertTrue(rightEdge > 0.3 && rightEdge < 1.0, "the window spans some tenths of a second");
        acquire(12, 0.0);
        assertEquals(rightEdge, scope.getDisplayInterval().start, 1e-9,
            "the window starts where the data that filled it ended");
        assertTrue(channel.getTrace().getYData().length < 500, "only the samples after the new start are shown");
    }

    @Test
    void aLevelTypedBeforeTriggerIsTheLevelTheTriggerUses() throws Exception {
        TriggerPane pane = (TriggerPane) scope.findTriggerPanes().elementAt(0);
        double[] level = new double[1];
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) find(pane, JComboBox.class, 0)).setSelectedItem("dependent");
            ((JTextField) find(pane, JTextField.class, 5)).setText("0.5");
            ((AbstractButton) find(pane, AbstractButton.class, 1)).doClick();
            level[0] = pane.getTrigger().getTriggerConditionValue()[0];
        });
        assertEquals(0.5, level[0], 1e-9, "the trigger starts at the level shown in the field");
    }

    /** The pane's component of the given kind that reports the given action code. */
    private static Component find(Container c, Class<?> kind, int action) {
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child)
                    && Integer.valueOf(action).equals(((JComponent) child).getClientProperty("ACTION")))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, kind, action);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
