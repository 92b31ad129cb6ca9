package com.mathworks.mde.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.widgets.recordlist.RecordlistTable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Workspace (run under Xvfb): a rename of the selected variable to a name that is no variable name
 * is refused by the engine; the browser shows its bad-name message and the variable stays.
 */
class WorkspaceRenameTest {

    @Test
    void aBadNameIsRefusedAndTheVariableStays(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("gain", Double.valueOf(5));
        MLDesktop.getInstance().initMainFrame(false, false, false);
        WorkspaceBrowser.invoke();
        JTable[] table = new JTable[1];
        for (int i = 0; i < 100 && (table[0] == null || table[0].getRowCount() != 1); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table[0] = find(MLDesktop.getInstance().getMainFrame().getContentPane(), JTable.class));
        }
        assertEquals(1, table[0].getRowCount(), "the browser lists gain");
        // select gain, Rename (the table's first editing action, as the menu item), type 2pump, Enter,
        // in one event so that no refresh of the list closes the field in between
        SwingUtilities.invokeLater(() -> {
            table[0].setRowSelectionInterval(0, 0);
            ((RecordlistTable) table[0]).getEditingActions()[0].actionPerformed(null);
            find((Container) table[0].getEditorComponent(), JTextComponent.class).setText("2pump");
            table[0].getCellEditor().stopCellEditing();
        });
        String[] message = new String[1];
        for (int i = 0; i < 100 && message[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing()) {
                        message[0] = text((Dialog) w);
                    }
                }
            });
        }
        assertNotNull(message[0], "no message shown");
        assertEquals(true, message[0].contains("\"2pump\" is not a valid variable name"), message[0]);
        String[] names = {""};
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table[0].getRowCount(); r++) {
                names[0] += table[0].getValueAt(r, 0) + " ";
            }
        });
        assertEquals("gain ", names[0], "the browser still lists gain, and only gain");
    }

    /** The texts of the dialog's labels. */
    private static String text(Container parent) {
        StringBuilder text = new StringBuilder();
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel && ((JLabel) c).getText() != null) {
                text.append(((JLabel) c).getText());
            } else if (c instanceof Container) {
                text.append(text((Container) c));
            }
        }
        return text.toString();
    }

    static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
