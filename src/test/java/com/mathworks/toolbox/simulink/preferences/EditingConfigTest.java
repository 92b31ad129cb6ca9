package com.mathworks.toolbox.simulink.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences dialog's model editing panel: it reads its values from the engine, OK sets the
 * changed ones there (setpref) and keeps them in the preferences, and the panel opened again shows them.
 */
class EditingConfigTest {

    @TempDir
    Path dir;

    @Test
    void tickedOptionAndChosenReuseAreStoredAndReadBack() throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        List<Component> widgets = open();
        // Window reuse, then the check boxes in order: look under masks, library links, model
        // browser, wide vector lines, port data types, callback tracing.
        JComboBox<?> reuse = (JComboBox<?>) widgets.get(0);
        AbstractButton wide = (AbstractButton) widgets.get(4);
        SwingUtilities.invokeAndWait(() -> {
            reuse.setSelectedItem("none");
            wide.setSelected(true);
        });
        EditingConfig.commitPrefsChanges(true);
        Path store = dir.resolve("engine.prf");
        String stored = "";
        for (int i = 0; i < 100 && !(stored.contains("WindowReuse") && stored.contains("WideVectorLines")); i++) {
            Thread.sleep(100);
            stored = Files.exists(store) ? new String(Files.readAllBytes(store), "UTF-8") : "";
        }
        assertTrue(stored.contains("simulink.WideVectorLines='on'"), stored);
        assertTrue(stored.contains("simulink.WindowReuse='none'"), stored);

        List<Component> again = open();
        Object[] shown = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            shown[0] = ((JComboBox<?>) again.get(0)).getSelectedItem();
            shown[1] = ((AbstractButton) again.get(4)).isSelected();
        });
        assertEquals("none", shown[0]);
        assertEquals(Boolean.TRUE, shown[1]);
    }

    /** The font panel shows the engine's font; with nothing changed, OK has no font to set. */
    @Test
    void aFontLeftAsTheEngineGaveItIsNoChange() throws Exception {
        FontPrefsDescriptor font = new FontPrefsDescriptor("DefaultBlockFont");
        SwingUtilities.invokeAndWait(() -> font.addPrefsWidget(new MJPanel(),
                ResourceBundle.getBundle("com.mathworks.toolbox.simulink.preferences.resources.RES_FontConfig")));
        // the engine's answer to the panel's getpref: name, size, weight, angle
        font.configPrefsWidget(new Object[] { "Monospaced", new double[] { 14 }, "bold", "normal" });
        String[] set = new String[1];
        SwingUtilities.invokeAndWait(() -> set[0] = font.getSetPrefsString());
        assertNull(set[0]);
    }

    /** As the preferences dialog does: build the panel, let it ask the engine, wait for the values. */
    private static List<Component> open() throws Exception {
        List<Component> widgets = new ArrayList<Component>();
        SwingUtilities.invokeAndWait(() -> collect(EditingConfig.createPrefsPanel(), widgets));
        EditingConfig.initPrefsPanel();
        boolean[] filled = new boolean[1];
        for (int i = 0; i < 100 && !filled[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> filled[0] = ((JComboBox<?>) widgets.get(0)).getItemCount() > 0);
        }
        return widgets;
    }

    private static void collect(Container c, List<Component> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JComboBox || k instanceof AbstractButton) {
                out.add(k);
            } else if (k instanceof Container) {
                collect((Container) k, out);
            }
        }
    }
}
