package com.mathworks.mde.cmdwin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences > Command Window: OK with the tab size field left empty commits without an error
 * and keeps the saved tab size.
 */
class CmdWinPrefsGeneralPanelTest {

    @Test
    void okWithAnEmptyTabSizeKeepsTheSavedTabSize(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        int tabSize = CmdWinPrefs.getTabSize();
        SwingUtilities.invokeAndWait(() -> {
            Container panel = CmdWinPrefsGeneralPanel.createPrefsPanel();
            ((JTextField) named(panel, "TabSizeField")).setText("");
            // what the dialog's OK calls
            CmdWinPrefsGeneralPanel.commitPrefsChanges(true);
        });
        assertEquals(tabSize, CmdWinPrefs.getTabSize());
    }

    private static Component named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            Component found = c instanceof Container ? named((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
