package com.mathworks.toolbox.vr.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preferences dialog's VR panel: a changed port is set in the engine on OK and read back. */
class GeneralConfigTest {

    @TempDir
    Path dir;

    @Test
    void changedPortIsStoredAndReadBack() throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        // The fields in order: editor command, HTTP port, world port, transport buffer.
        List<JTextComponent> fields = open();
        SwingUtilities.invokeAndWait(() -> fields.get(2).setText("9100"));
        GeneralConfig.commitPrefsChanges(true);

        List<JTextComponent> again = open();
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = again.get(2).getText());
        assertEquals("9100", shown[0]);
    }

    /** As the preferences dialog does: build the panel, let it ask the engine, wait for the values. */
    private static List<JTextComponent> open() throws Exception {
        List<JTextComponent> fields = new ArrayList<JTextComponent>();
        SwingUtilities.invokeAndWait(() -> collect(GeneralConfig.createPrefsPanel(), fields));
        GeneralConfig.initPrefsPanel();
        boolean[] filled = new boolean[1];
        for (int i = 0; i < 100 && !filled[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> filled[0] = !fields.get(3).getText().isEmpty());
        }
        return fields;
    }

    private static void collect(Container c, List<JTextComponent> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent) {
                out.add((JTextComponent) k);
            } else if (k instanceof Container) {
                collect((Container) k, out);
            }
        }
    }
}
