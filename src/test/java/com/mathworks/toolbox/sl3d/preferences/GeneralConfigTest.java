package com.mathworks.toolbox.sl3d.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences dialog's 3D world panels: the panel reads its values from the engine, OK
 * commits a change (setpref), and the panel opened again shows the stored value.
 */
class GeneralConfigTest {

    @TempDir
    Path dir;

    @Test
    void changedViewerAndPortAreStoredAndReadBack() throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        Container panel = open();
        JComboBox<?> viewer = (JComboBox<?>) find(panel, "VrmlViewer_ComboBox");
        JTextComponent port = (JTextComponent) find(panel, "HttpPort_TextField");
        assertEquals("Internal viewer", onEdt(() -> viewer.getSelectedItem()));
        SwingUtilities.invokeAndWait(() -> {
            viewer.setSelectedIndex(1);
            port.setText("9000");
        });
        GeneralConfig.commitPrefsChanges(true);

        Container again = open();
        JTextComponent portAgain = (JTextComponent) find(again, "HttpPort_TextField");
        waitFor(() -> "9000".equals(portAgain.getText()));
        assertEquals("Web browser", onEdt(() -> ((JComboBox<?>) find(again, "VrmlViewer_ComboBox")).getSelectedItem()));

        // Cancel commits nothing.
        SwingUtilities.invokeAndWait(() -> portAgain.setText("9001"));
        GeneralConfig.commitPrefsChanges(false);
        Container third = open();
        JTextComponent portThird = (JTextComponent) find(third, "HttpPort_TextField");
        waitFor(() -> !portThird.getText().isEmpty());
        assertEquals("9000", onEdt(() -> portThird.getText()));
    }

    /** As the preferences dialog does: build the panel, then let it ask the engine. */
    private static Container open() throws Exception {
        Container panel = onEdt(() -> GeneralConfig.createPrefsPanel());
        GeneralConfig.initPrefsPanel();
        JComboBox<?> viewer = (JComboBox<?>) find(panel, "VrmlViewer_ComboBox");
        waitFor(() -> viewer.getItemCount() > 0);
        return panel;
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onEdt(condition); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.TRUE, onEdt(condition));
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
