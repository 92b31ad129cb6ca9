package com.mathworks.toolbox.slcontrol.Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.control.explorer.Explorer;
import com.mathworks.toolbox.control.explorer.ExplorerPanel;
import com.mathworks.toolbox.control.explorer.ExplorerTreeNode;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The linearization options dialog of the explorer: its three tabs, each with its panel. */
class LinOptionsDialogTest {
    @Test
    void opensWithItsThreeTabs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDDObject ws = new UDDObject(Map.of("Label", "Workspace", "Description", "", "Status", "",
                    "Editable", false, "AllowsChildren", true));
            Explorer explorer = new Explorer(new ExplorerPanel(new ExplorerTreeNode(ws)));
            LinOptionsDialog dialog = new LinOptionsDialog(explorer);
            assertEquals(3, dialog.getTabbedPane().getTabCount());
            assertEquals("Linearization", dialog.getTabbedPane().getTitleAt(0));
            assertEquals("State Ordering", dialog.getTabbedPane().getTitleAt(2));
            assertEquals(StateOrderingPanel.class, dialog.getTabbedPane().getComponentAt(2).getClass());
            dialog.dispose();
            explorer.dispose();
        });
    }
}
