package com.mathworks.toolbox.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The theoretical curve's editor in the BER tool (019): what the screen shows for synchronization is
 * what the curve is computed with.
 */
class TheoreticalEditorTest {

    @Test
    void switchingToRicianFromTimingSyncComputesWithPerfectSync() throws Exception {
        NativeMatlab.startEngine(false);
        String[] params = Util.getDefaultParams().getStringArray("theoretical").clone();
        params[15] = "timing";
        params[16] = "0.2";
        Theoretical theoretical = new Theoretical(null, params);
        String[] seen = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            TheoreticalEditor editor = new TheoreticalEditor(Util.getResources(), new Dimension(120, 20));
            editor.setObject(theoretical);
            JComboBox<?> channel = (JComboBox<?>) find(editor, "channelComboBox");
            assertNotNull(channel);
            channel.setSelectedItem(Util.getResources().getString("channel.Rician"));
            seen[0] = theoretical.getSync();
            seen[1] = theoretical.getTimerr();
        });
        assertEquals("perfect", seen[0]);
        assertEquals("0", seen[1]);
    }

    private static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
