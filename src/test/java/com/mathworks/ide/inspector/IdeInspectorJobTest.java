package com.mathworks.ide.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.ide.filtermgr.PropertyFilter;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older property inspector (run under Xvfb): it opens on a Java object and lists its
 * properties; a click on a value opens its text field, and Enter writes the typed value to the
 * object; an active filter shows only its properties.
 */
class IdeInspectorJobTest {

    private static PropertyViewList findList(Component c) {
        if (c instanceof PropertyViewList)
            return (PropertyViewList) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                PropertyViewList found = findList(child);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static int rowOf(PropertyViewList list, String name) {
        for (int i = 0; i < list.getItemCount(); i++)
            if (list.getCell(i).getName().equals(name))
                return i;
        return -1;
    }

    @Test
    void opensOnAnObjectAndAnEditChangesIt(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        JButton button = new JButton("Press me");
        Inspector.inspectObject(button);

        PropertyViewList[] list = new PropertyViewList[1];
        for (int i = 0; i < 100 && (list[0] == null || rowOf(list[0], "text") < 0); i++) {
            Thread.sleep(100);
            EventQueue.invokeAndWait(() -> list[0] = findList(Inspector.getInspector()));
        }
        assertNotNull(list[0]);
        int row = rowOf(list[0], "text");
        assertTrue(row >= 0);
        assertEquals("Press me", list[0].getCell(row).getValueText());

        PropertyText[] field = new PropertyText[1];
        EventQueue.invokeAndWait(() -> {
            Rectangle r = list[0].getItemRect(row, 1);
            list[0].dispatchEvent(new MouseEvent(list[0], MouseEvent.MOUSE_PRESSED, 0, 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false));
            for (Component c : list[0].getComponents())
                if (c instanceof PropertyText && c.isVisible())
                    field[0] = (PropertyText) c;
        });
        assertNotNull(field[0]);
        EventQueue.invokeAndWait(() -> {
            field[0].setText("Pressed");
            field[0].fireAction();
        });
        assertEquals("Pressed", button.getText());

        PropertyFilter filter = new PropertyFilter("javax.swing.JButton", "Texts");
        filter.add("text");
        EventQueue.invokeAndWait(() -> ((PropertyView) SwingUtilities.getAncestorOfClass(PropertyView.class, list[0])).setFilter(filter));
        assertEquals(1, list[0].getItemCount());
    }
}
