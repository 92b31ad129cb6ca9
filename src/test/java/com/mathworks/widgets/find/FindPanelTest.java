package com.mathworks.widgets.find;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The find panel (under Xvfb): it builds with the dialog's labels and its find keys, and a client
 * registered afterwards shows its look-in places in the panel's Look in list.
 */
class FindPanelTest {

    private static Component named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static FindClientInterface client() {
        return new FindClientInterface() {
            public void addFindParentListener(FindParentListener listener) { }
            public void removeFindParentListener(FindParentListener listener) { }
            public void findForward(FindEvent event) { }
            public void findBack(FindEvent event) { }
            public void replace(FindEvent event) { }
            public void replaceAll(FindEvent event) { }
            public void bringForward() { }
        };
    }

    @Test
    void registeredClientsLookInsReachThePanel() throws Exception {
        FindClientInterface client = client();
        String[] items = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            FindPanel panel = new FindPanel();
            try {
                FindClientRegistry.register(client, new String[] {"Notes.m"}, true);
                JComboBox<?> lookIn = (JComboBox<?>) named((Container) panel.getComponent(), "Look In Field");
                items[0] = String.valueOf(lookIn.getItemAt(lookIn.getItemCount() - 1));
            } finally {
                FindClientRegistry.unregister(client);
                panel.dispose();
            }
        });
        assertEquals("Notes.m", items[0]);
    }

    @Test
    void removingTheSelectedLookInReportsTheOneNowSelected() throws Exception {
        FindClientInterface kept = client();
        FindClientInterface removed = client();
        List<Object> reported = new ArrayList<>();
        Object[] shown = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            FindPanel panel = new FindPanel();
            try {
                FindClientRegistry.register(kept, new String[] {"Kept.m"}, true);
                FindClientRegistry.register(removed, new String[] {"Removed.m"}, true);
                JComboBox<?> lookIn = (JComboBox<?>) named((Container) panel.getComponent(), "Look In Field");
                for (int i = 0; i < lookIn.getItemCount(); i++) {
                    if ("Removed.m".equals(String.valueOf(lookIn.getItemAt(i)))) {
                        lookIn.setSelectedItem(lookIn.getItemAt(i));
                    }
                }
                panel.addPropertyChangeListener(e -> {
                    if (FindPanel.LOOKIN_PROPERTY.equals(e.getPropertyName())) {
                        reported.add(e.getNewValue());
                    }
                });
                FindClientRegistry.unregister(removed);
                shown[0] = lookIn.getSelectedItem();
                shown[1] = new ArrayList<>(reported);
            } finally {
                FindClientRegistry.unregister(kept);
                FindClientRegistry.unregister(removed);
                panel.dispose();
            }
        });
        assertEquals(List.of(shown[0]), shown[1]);
    }
}
