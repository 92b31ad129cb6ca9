package com.mathworks.mlwidgets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.services.Prefs;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences (run under Xvfb): File > Preferences opens the dialog with its panel tree; a change
 * made on the Web panel and confirmed with OK is written to the preference file and read back from
 * it at the next start.
 */
class PrefsDialogJobTest {

    @Test
    void aChangeIsWrittenToThePreferenceFileAndReadBack(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> MLPrefsDialogServices.showPrefsDialog("Web"));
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
            JTree tree = all(dialog[0], JTree.class).get(0);
            assertTrue(tree.getRowCount() > 10);
            all(dialog[0], JCheckBox.class).stream().filter(Component::isShowing).findFirst().get().setSelected(true);
            List<JTextField> fields = all(dialog[0], JTextField.class);
            fields.removeIf(f -> !f.isShowing());
            fields.get(0).setText("localhost");
            fields.get(1).setText("3128");
            all(dialog[0], AbstractButton.class).stream().filter(b -> "Ok".equals(b.getText())).findFirst().get().doClick();
        });
        assertEquals("localhost", HTMLPrefs.getProxyHost());

        Prefs.save();
        assertTrue(Files.readString(prefs.resolve("program.prf")).contains("HTMLProxyHost=localhost"));
        Prefs.load();
        assertTrue(HTMLPrefs.getUseProxy());
        assertEquals("3128", HTMLPrefs.getProxyPort());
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
