package com.mathworks.toolbox.control.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The pointer leaves one toolbar button and enters the next before the status bar has shown the
 * restored text: when it leaves the second button, the status bar shows the earlier status again,
 * not the first button's description.
 */
class StatusBarTest {

    @Test
    void leavingTheSecondButtonRestoresTheEarlierStatus() throws Exception {
        StatusBar[] bar = new StatusBar[1];
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new StatusBar();
            bar[0].postStatus("Ready");
        });
        SwingUtilities.invokeAndWait(() -> bar[0].postStatus("Open a project"));
        SwingUtilities.invokeAndWait(() -> {
            bar[0].restoreStatus();
            bar[0].postStatus("Save the project");
        });
        SwingUtilities.invokeAndWait(() -> bar[0].restoreStatus());
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = ((JLabel) bar[0].getComponent(0)).getText());
        assertEquals("Ready", shown[0]);
    }
}
