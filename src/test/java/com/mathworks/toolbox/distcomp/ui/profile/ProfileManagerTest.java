package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the cluster profile manager opens as the desktop opens it and lists the engine's profile, the
 * local "Processes" profile as the default, with its type and its properties shown.
 */
class ProfileManagerTest {

    @Test
    void profileManagerListsTheLocalProfile() throws Exception {
        ProfileManagerUI.showDialog();
        List<String> rows = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (rows.isEmpty() || !labels.contains("Type: Local"))) {
            Thread.sleep(300);
            rows.clear();
            labels.clear();
            SwingUtilities.invokeAndWait(() -> {
                ProfileManagerUI ui = ProfileManagerUI.getProfileManagerUI();
                if (ui == null || !ui.isVisible()) {
                    return;
                }
                JTable table = find(ui, JTable.class).get(0);
                for (int r = 0; r < table.getRowCount(); r++) {
                    rows.add(String.valueOf(table.getValueAt(r, 0)));
                }
                for (JLabel label : find(ui, JLabel.class)) {
                    labels.add(label.getText());
                }
            });
        }
        assertEquals(List.of("Processes"), rows);
        assertEquals("Processes", ProfileManager.Provider.INSTANCE.getProfileManager().getDefaultProfileName());
        assertTrue(labels.contains("Type: Local"), labels.toString());
        assertTrue(labels.contains("NumWorkers"), labels.toString());
        SwingUtilities.invokeAndWait(() -> ProfileManagerUI.getProfileManagerUI().dispose());
    }

    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c) && c.isShowing()) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
