package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.Enumeration;
import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Organize Shortcuts (run under Xvfb): with the organizer open, a shortcut added (as the shortcut
 * editor's OK adds it) shows in the organizer's tree; selected there, it turns on the Delete
 * button, which deletes it.
 */
class ShortcutsOrganizerTest {

    @Test
    void shortcutAddedWhileTheOrganizerIsOpenShowsInItsTreeAndIsDeleted(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String toolbar = ShortcutUtils.getDefaultToolbarCategoryName();

        Frame[] organizer = new Frame[1];
        SwingUtilities.invokeAndWait(() -> {
            ShortcutsOrganizer.invoke(MLDesktop.getInstance().getMainFrame());
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof ShortcutsOrganizer) {
                    organizer[0] = frame;
                }
            }
            ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, toolbar, "true");
        });
        boolean[] enabled = new boolean[1];
        TreePath[] hello = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(organizer[0], JTree.class, null);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof Shortcut && "Hello".equals(((Shortcut) node.getUserObject()).getLabel())) {
                    hello[0] = new TreePath(node.getPath());
                }
            }
            if (hello[0] != null) {
                tree.setSelectionPath(hello[0]);
                AbstractButton delete = find(organizer[0], AbstractButton.class, "Delete");
                enabled[0] = delete.isEnabled();
                delete.doClick();
            }
        });
        assertNotNull(hello[0], "the organizer's tree holds the added shortcut");
        assertTrue(enabled[0], "Delete is on for the selected shortcut");
        for (Object shortcut : ShortcutUtils.getShortcutsByCategory(toolbar)) {
            assertFalse("Hello".equals(((Shortcut) shortcut).getLabel()));
        }
    }

    private static <T> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
