package com.mathworks.mde.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.widgets.recordlist.RecordlistTable;
import java.awt.Container;
import java.nio.file.Path;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Workspace (run under Xvfb): while a filter on the name column hides an earlier variable, a rename
 * of the row shown renames that row's variable, not the hidden one.
 */
class WorkspaceFilteredRenameTest {

    @Test
    void aRenameWhileAFilterHidesAnEarlierVariableRenamesTheOneShown(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("a", Double.valueOf(1));
        NativeWorkspace.assign("b", Double.valueOf(2));
        MLDesktop.getInstance().initMainFrame(false, false, false);
        WorkspaceBrowser.invoke();
        JTable[] table = new JTable[1];
        for (int i = 0; i < 100 && (table[0] == null || table[0].getRowCount() != 2); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table[0] = WorkspaceRenameTest.find(MLDesktop.getInstance().getMainFrame().getContentPane(), JTable.class));
        }
        SwingUtilities.invokeAndWait(() -> ((RecordlistTable) table[0]).setFilter(value -> "b".equals(String.valueOf(value)), 0));
        String[] shown = new String[1];
        for (int i = 0; i < 100 && !"b".equals(shown[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> shown[0] = table[0].getRowCount() == 1 ? String.valueOf(table[0].getValueAt(0, 0)) : null);
        }
        assertEquals("b", shown[0], "the filtered browser lists only b");
        // select b, Rename, type c, Enter, in one event (as WorkspaceRenameTest)
        SwingUtilities.invokeLater(() -> {
            table[0].setRowSelectionInterval(0, 0);
            ((RecordlistTable) table[0]).getEditingActions()[0].actionPerformed(null);
            WorkspaceRenameTest.find((Container) table[0].getEditorComponent(), JTextComponent.class).setText("c");
            table[0].getCellEditor().stopCellEditing();
        });
        for (int i = 0; i < 100 && NativeWorkspace.value("c") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(Double.valueOf(2), NativeWorkspace.value("c"), "b is renamed to c");
        assertEquals(Double.valueOf(1), NativeWorkspace.value("a"), "the hidden a stays");
    }
}
