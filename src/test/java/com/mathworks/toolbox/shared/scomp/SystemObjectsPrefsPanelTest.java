package com.mathworks.toolbox.shared.scomp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The preferences dialog's System objects panel: it asks the engine, then OK sends setpref. */
class SystemObjectsPrefsPanelTest {

    @Test
    void tickAndOkSetsThePreference() throws Exception {
        NativeMatlab.startEngine(false);
        Container[] panel = new Container[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = SystemObjectsPrefsPanel.createPrefsPanel());
        AbstractButton box = (AbstractButton) find(panel[0], "SystemObjectsFixptDisplayCheckbox");
        // Enabled once the engine's answer to getpref is in (none: the box stays cleared).
        for (int i = 0; i < 50 && !box.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(box.isEnabled());
        assertFalse(box.isSelected());
        assertTrue(NativeMatlab.evaluated().contains("getpref"));
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
        SystemObjectsPrefsPanel.commitPrefsChanges(true);
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("setpref"); i++) {
            Thread.sleep(100);
        }
        assertTrue(NativeMatlab.evaluated().contains("setpref"));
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
