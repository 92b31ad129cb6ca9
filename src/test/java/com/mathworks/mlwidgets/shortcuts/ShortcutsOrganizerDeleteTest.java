package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Organize Shortcuts (run under Xvfb): a shortcut selected in the organizer's tree can be deleted
 * with its Delete button, which the selection turns on.
 */
class ShortcutsOrganizerDeleteTest {

    @Test
    void selectedShortcutIsDeletedWithTheDeleteButton(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String toolbar = ShortcutUtils.getDefaultToolbarCategoryName();

        boolean[] enabled = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, toolbar, "true");
            ShortcutsOrganizer.invoke(MLDesktop.getInstance().getMainFrame());
            Frame organizer = null;
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof ShortcutsOrganizer) {
                    organizer = frame;
                }
            }
            JTree tree = find(organizer, JTree.class, null);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof Shortcut && "Hello".equals(((Shortcut) node.getUserObject()).getLabel())) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
            AbstractButton delete = find(organizer, AbstractButton.class, "Delete");
            enabled[0] = delete.isEnabled();
            delete.doClick();
        });
        assertTrue(enabled[0]);
        Vector<?> left = ShortcutUtils.getShortcutsByCategory(toolbar);
        for (Object shortcut : left) {
            assertTrue(!"Hello".equals(((Shortcut) shortcut).getLabel()));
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
