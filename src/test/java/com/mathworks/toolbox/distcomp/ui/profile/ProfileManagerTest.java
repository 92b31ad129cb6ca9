package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the cluster profile manager opens as the desktop opens it and lists the engine's profile, the
 * local "Processes" profile as the default, with its type and its properties shown.
 */
class ProfileManagerTest {

    @TempDir
    static Path prefs;

    @BeforeAll
    static void ownPreferenceFolder() {
        System.setProperty("prefdir", prefs.toString());
    }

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

    /**
     * Add Cluster Profile for a type that needs the cluster server warns with a text whose two links are the
     * product page and the configuration page that the toolstrip fills in; with no system browser, a link's
     * message tells that it could not be started.
     */
    @Test
    void clusterServerWarningLinksTheProductAndConfigurationPages() throws Exception {
        ProfileManagerUI.showDialog();
        AtomicReference<AbstractButton> add = new AtomicReference<>();
        long end = System.currentTimeMillis() + 30000;
        while (add.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(() -> {
                ProfileManagerUI ui = ProfileManagerUI.getProfileManagerUI();
                if (ui != null && ui.isVisible())
                    find(ui, AbstractButton.class).stream().filter(b -> "NewButton".equals(b.getName())).findFirst().ifPresent(add::set);
            });
        }
        SwingUtilities.invokeAndWait(() -> add.get().doClick());
        // The popup lists the types; the first that is not Local is chosen with the mouse.
        AtomicReference<PopupList> types = new AtomicReference<>();
        while (types.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    find(w, PopupList.class).stream().filter(l -> "CustomProfilePopupList".equals(l.getName())).findFirst().ifPresent(types::set);
            });
        }
        SwingUtilities.invokeLater(() -> {
            PopupList list = types.get();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                ListItem item = (ListItem) list.getModel().getElementAt(i);
                if (!item.isHeader() && !item.isSeparator() && !"Local".equals(item.getName())) {
                    java.awt.Rectangle r = list.getCellBounds(i, i);
                    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                        r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
                    return;
                }
            }
        });
        AtomicReference<JEditorPane> message = new AtomicReference<>();
        while (message.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w != ProfileManagerUI.getProfileManagerUI())
                        find(w, JEditorPane.class).stream().findFirst().ifPresent(message::set);
            });
        }
        List<String> links = new ArrayList<>();
        AtomicReference<String> text = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.text.Document doc = message.get().getDocument();
            ElementIterator it = new ElementIterator(doc);
            for (Element e = it.first(); e != null; e = it.next()) {
                AttributeSet a = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
                if (e.isLeaf() && a != null)
                    links.add(String.valueOf(a.getAttribute(HTML.Attribute.HREF)));
            }
            text.set(text(message.get()));
        });
        assertEquals(List.of("https://www.vendor.example/products/distriben", "https://www.vendor.example/distconfig"), links);
        assertTrue(!text.get().contains("https:"), text.get());
        // With no system browser to start, a link tells so.
        com.mathworks.services.Prefs.setStringPref("HTMLSystemBrowser", prefs.resolve("none").toString());
        SwingUtilities.invokeLater(() -> message.get().fireHyperlinkUpdate(new HyperlinkEvent(message.get(),
                HyperlinkEvent.EventType.ACTIVATED, null, links.get(0))));
        AtomicReference<Window> error = new AtomicReference<>();
        while (error.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, JEditorPane.class).stream().anyMatch(p -> text(p).contains(
                            "The system browser could not be started to show " + links.get(0))))
                        error.set(w);
            });
        }
        assertNotNull(error.get());
        SwingUtilities.invokeAndWait(() -> {
            error.get().dispose();
            SwingUtilities.getWindowAncestor(message.get()).dispose();
            ProfileManagerUI.getProfileManagerUI().dispose();
        });
    }

    /** A whole-number property edited down to a lone sign is not stored as infinity; the field shows the value again. */
    @Test
    void unparseableNumberIsNotCommittedAsInfinity() throws Exception {
        com.mathworks.toolbox.distcomp.ui.model.Property property = new com.mathworks.toolbox.distcomp.ui.model.Property(
                new com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage(4.0),
                new com.mathworks.toolbox.distcomp.ui.model.PropertyInfo("NumWorkers", "", null, null, "", 0, true, false));
        AtomicReference<String> shown = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            com.mathworks.toolbox.distcomp.ui.widget.IntegerView view =
                    new com.mathworks.toolbox.distcomp.ui.widget.IntegerView(property, "NumWorkersTextfield");
            javax.swing.JFormattedTextField field = field(view);
            field.setText("-5");
            try {
                field.getDocument().remove(1, 1);
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
            view.commitEdit();
            shown.set(field.getText());
        });
        assertEquals(4.0, property.getValue());
        assertEquals("4", shown.get());
    }

    private static javax.swing.JFormattedTextField field(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JFormattedTextField) return (javax.swing.JFormattedTextField) child;
            if (child instanceof Container && field((Container) child) != null) return field((Container) child);
        }
        return null;
    }

    private static String text(JEditorPane pane) {
        try {
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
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
