package com.mathworks.mde.cmdhist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command History preferences panel (run under Xvfb): a stored count of 0 lines, which the
 * preferences allow, still lets the panel open; its spinner then shows the default 4.
 */
class CmdHistoryPrefsPanelTest {

    @Test
    void panelOpensWithStoredZeroLines(@TempDir Path prefs) throws Exception {
        Files.writeString(prefs.resolve("program.prf"), "CommandHistorySaveLinesR14=0\n");
        System.setProperty("prefdir", prefs.toString());
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> value[0] = spinner(CmdHistoryPrefsPanel.createPrefsPanel()).getValue());
        assertEquals(4, value[0]);
    }

    private static JSpinner spinner(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JSpinner) {
                return (JSpinner) c;
            }
            if (c instanceof Container) {
                JSpinner found = spinner((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
