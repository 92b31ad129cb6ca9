package com.mathworks.toolbox.ros;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The middleware preferences page: its button asks the engine to open the real settings. */
class ROSPreferencesPanelTest {

    private static MJButton button(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof MJButton) {
                return (MJButton) child;
            }
            if (child instanceof Container && button((Container) child) != null) {
                return button((Container) child);
            }
        }
        return null;
    }

    @Test
    void buttonOpensTheSettingsThroughTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        final MJPanel[] panel = new MJPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = ROSPreferencesPanel.createPrefsPanel();
            button(panel[0]).doClick();
        });
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("ros.internal.preferences()"); i++) {
            Thread.sleep(100);
        }
        assertTrue(NativeMatlab.evaluated().contains("ros.internal.preferences()"));
    }
}
