package com.mathworks.toolbox.shared.scomp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences dialog's System objects panel: it shows the engine's preference, OK stores the box's
 * value with setpref, and the next open shows it again.
 */
class SystemObjectsPrefsPanelTest {

    /** Opens the panel as the dialog does and waits until the engine's getpref answer enabled its box. */
    private static AbstractButton open() throws Exception {
        Container[] panel = new Container[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = SystemObjectsPrefsPanel.createPrefsPanel());
        AbstractButton box = (AbstractButton) find(panel[0], "SystemObjectsFixptDisplayCheckbox");
        for (int i = 0; i < 50 && !box.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(box.isEnabled());
        return box;
    }

    @Test
    void okStoresThePreferenceAndTheNextOpenShowsIt(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        AbstractButton box = open();
        assertFalse(box.isSelected()); // never set: getpref's default
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
        SystemObjectsPrefsPanel.commitPrefsChanges(true);
        Path store = dir.resolve("engine.prf");
        for (int i = 0; i < 50 && !(Files.exists(store) && Files.readString(store).contains("DisplayFixedPointProperties")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(store).contains("SystemObjects.DisplayFixedPointProperties=true"));
        SwingUtilities.invokeAndWait(() -> box.setSelected(false));
        assertTrue(open().isSelected());
    }

    private static Component find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) {
                return k;
            }
            if (k instanceof Container) {
                Component f = find((Container) k, name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
