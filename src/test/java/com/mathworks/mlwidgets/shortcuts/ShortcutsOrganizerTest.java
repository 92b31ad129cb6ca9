package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Organize Shortcuts (run under Xvfb): with the organizer open, a shortcut added (as the shortcut
 * editor's OK adds it) shows in the organizer's tree, where it can be selected to edit or delete.
 */
class ShortcutsOrganizerTest {

    @Test
    void shortcutAddedWhileTheOrganizerIsOpenShowsInItsTree(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        ShortcutTreePanel[] panel = new ShortcutTreePanel[1];
        SwingUtilities.invokeAndWait(() -> {
            ShortcutsOrganizer.invoke(MLDesktop.getInstance().getMainFrame());
            for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
                if (frame instanceof ShortcutsOrganizer) {
                    panel[0] = find(frame);
                }
            }
            ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, ShortcutUtils.getDefaultToolbarCategoryName(), "true");
        });
        List<String> labels = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) panel[0].getTree().getModel().getRoot();
            for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                if (item instanceof Shortcut) {
                    labels.add(((Shortcut) item).getLabel());
                }
            }
        });
        assertTrue(labels.contains("Hello"), labels.toString());
    }

    private static ShortcutTreePanel find(java.awt.Container parent) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof ShortcutTreePanel) {
                return (ShortcutTreePanel) c;
            }
            if (c instanceof java.awt.Container) {
                ShortcutTreePanel found = find((java.awt.Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
