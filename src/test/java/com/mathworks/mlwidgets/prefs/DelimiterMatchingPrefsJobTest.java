package com.mathworks.mlwidgets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxDelimiterPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences, Keyboard > Delimiter matching (run under Xvfb): the panel shows the stored options,
 * and the choices confirmed with OK are stored as the option flags and read back after a reload.
 */
class DelimiterMatchingPrefsJobTest {

    @Test
    void theChosenOptionsAreStoredAndReadBack(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> MLPrefsDialogServices.showPrefsDialog("Keyboard.Delimiter matching"));
        Frame[] dialog = new Frame[1];
        for (int i = 0; i < 100 && dialog[0] == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Preferences".equals(f.getTitle())) {
                    dialog[0] = f;
                }
            }
        }
        SwingUtilities.invokeAndWait(() -> {
            SyntaxDelimiterPanel panel = all(dialog[0], SyntaxDelimiterPanel.class).get(0);
            assertTrue(panel.isShowing());
            assertTrue(panel.isDelimMatchingWhileTyping());
            all(panel, JCheckBox.class).get(0).setSelected(false);
            all(panel, JComboBox.class).get(0).setSelectedIndex(1);
            all(dialog[0], AbstractButton.class).stream().filter(b -> "Ok".equals(b.getText())).findFirst().get().doClick();
        });

        Prefs.save();
        Prefs.load();
        assertFalse(KeyboardPrefs.isDelimMatchingWhileTyping());
        assertTrue(KeyboardPrefs.isDelimMatchingWhileMousing());
        assertEquals(KeyboardPrefs.HIGHLIGHT, KeyboardPrefs.getDelimMatchTypeWhileTyping());
    }

    private static <T> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
