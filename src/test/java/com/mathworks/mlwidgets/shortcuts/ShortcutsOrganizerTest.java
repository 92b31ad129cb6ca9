package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import host.HostLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Organize Shortcuts (run under Xvfb): with the organizer open, a shortcut added (as the shortcut
 * editor's OK adds it) shows in the organizer's tree; selected there, it turns on the Delete
 * button, which deletes it. Move Up moves the selected shortcut one place with no dialog and keeps
 * it selected (by the keyboard, the focus too); a selected category turns on Edit Cat (an empty or taken
 * name is refused with a warning and the file still reads at the next start; a name of spaces comes back
 * at the next start) and Delete Cat, both off for the tool bar's and the Help browser's category.
 */
class ShortcutsOrganizerTest {
    @TempDir
    static Path prefs;
    private static Frame organizer;

    @BeforeAll
    static void openOrganizer() throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        SwingUtilities.invokeAndWait(() -> {
            ShortcutsOrganizer.invoke(MLDesktop.getInstance().getMainFrame());
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof ShortcutsOrganizer) {
                    organizer = frame;
                }
            }
        });
    }

    @Test
    void shortcutAddedWhileTheOrganizerIsOpenShowsInItsTreeAndIsDeleted() throws Exception {
        String toolbar = ShortcutUtils.getDefaultToolbarCategoryName();
        SwingUtilities.invokeAndWait(() -> ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, toolbar, "true"));
        boolean[] enabled = new boolean[1];
        TreePath[] hello = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            hello[0] = select("Hello");
            if (hello[0] != null) {
                AbstractButton delete = find(organizer, AbstractButton.class, "Delete");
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

    @Test
    void moveUpMovesTheSelectedShortcutOnePlace() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ShortcutUtils.addNewCategory("Order");
            for (String label : new String[] {"One", "Two", "Three"}) {
                ShortcutUtils.addShortcutToBottom(label, "disp(1)", null, "Order", "true");
            }
            select("Three");
        });
        // Move Up from the event queue, so that a dialog it brings up would not block the test
        SwingUtilities.invokeLater(() -> find(organizer, AbstractButton.class, "MoveUpButton").doClick());
        waitFor(() -> labels("Order").equals(Arrays.asList("One", "Three", "Two")) || onEdt(() -> dialog()) != null);
        assertNull(onEdt(() -> closed(dialog())), "Move Up asks nothing");
        assertEquals(Arrays.asList("One", "Three", "Two"), labels("Order"));
        assertEquals("Three", onEdt(() -> find(organizer, JTree.class, null).getSelectionPath().getLastPathComponent().toString()));
        assertTrue(onEdt(() -> find(organizer, AbstractButton.class, "MoveUpButton").isEnabled()));
        assertTrue(Files.readString(prefs.resolve("shortcuts.xml")).matches("(?s).*>One<.*>Three<.*>Two<.*"));
    }

    @Test
    void editCatRenamesTheSelectedCategoryAndDeleteCatRemovesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ShortcutUtils.addNewCategory("Tools");
            ShortcutUtils.addShortcutToBottom("Hammer", "disp(2)", null, "Tools", "true");
            select("Tools");
        });
        AbstractButton edit = onEdt(() -> find(organizer, AbstractButton.class, "EditButton"));
        AbstractButton delete = onEdt(() -> find(organizer, AbstractButton.class, "DeleteButton"));
        assertTrue(onEdt(() -> edit.isEnabled() && "Edit Cat".equals(edit.getText())
                               && delete.isEnabled() && "Delete Cat".equals(delete.getText())));

        // an empty or taken name is refused with the catalogue's warning; a new one renames the category
        for (String name : new String[] {"", ShortcutUtils.getDefaultToolbarCategoryName(), "Workshop"}) {
            SwingUtilities.invokeLater(edit::doClick);
            waitFor(() -> onEdt(() -> dialog()) != null);
            assertEquals("Tools", onEdt(() -> find(dialog(), JTextField.class, null).getText()));
            SwingUtilities.invokeAndWait(() -> {
                find(dialog(), JTextField.class, null).setText(name);
                find(dialog(), AbstractButton.class, "OK").doClick();
            });
            if (!name.equals("Workshop")) {
                waitFor(() -> onEdt(() -> dialog() != null && text(dialog()).contains("A category with that name already exists")));
                SwingUtilities.invokeAndWait(() -> find(dialog(), AbstractButton.class, "OK").doClick());
                waitFor(() -> onEdt(() -> dialog()) == null);
            }
            if (name.isEmpty()) { // the file as saved reads back at the next start
                SwingUtilities.invokeAndWait(ShortcutsOrganizerTest::nextStart);
                assertEquals(Arrays.asList("Hammer"), labels("Tools"));
                assertFalse(Files.exists(prefs.resolve("shortcuts.xml_recovery")));
            }
        }
        waitFor(() -> onEdt(() -> node("Workshop") != null));
        assertEquals(Arrays.asList("Hammer"), labels("Workshop"));
        assertNull(onEdt(() -> ShortcutUtils.getShortcutsByCategory("Tools")));

        SwingUtilities.invokeAndWait(() -> {
            select("Workshop");
            delete.doClick();
        });
        assertNull(onEdt(() -> ShortcutUtils.getShortcutsByCategory("Workshop")));
        assertNull(onEdt(() -> node("Workshop")));
        assertNull(onEdt(() -> node("Hammer")));
        assertFalse(Files.readString(prefs.resolve("shortcuts.xml")).contains("Hammer"));
        assertNull(onEdt(() -> dialog()));
    }

    @Test
    void theToolBarCategoryIsNeitherRenamedNorDeleted() throws Exception {
        AbstractButton[] buttons = new AbstractButton[2];
        SwingUtilities.invokeAndWait(() -> {
            select(ShortcutUtils.getDefaultToolbarCategoryName());
            buttons[0] = find(organizer, AbstractButton.class, "EditButton");
            buttons[1] = find(organizer, AbstractButton.class, "DeleteButton");
            buttons[1].doClick();
        });
        assertTrue(onEdt(() -> !buttons[0].isEnabled() && "Edit Cat".equals(buttons[0].getText())
                               && !buttons[1].isEnabled() && "Delete Cat".equals(buttons[1].getText())));
        assertNotNull(onEdt(() -> find(MLDesktop.getInstance().getMainFrame(), AbstractButton.class, "How to Add")),
                      "the Shortcuts tool bar keeps its shortcuts");
    }

    @Test
    void moveUpByTheKeyboardKeepsTheFocusOnTheArrow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ShortcutUtils.addNewCategory("Keys");
            for (String label : new String[] {"A", "B", "C"}) {
                ShortcutUtils.addShortcutToBottom(label, "disp(1)", null, "Keys", "true");
            }
            select("C");
            organizer.toFront();
            find(organizer, AbstractButton.class, "MoveUpButton").requestFocus();
        });
        waitFor(() -> onEdt(() -> find(organizer, AbstractButton.class, "MoveUpButton").isFocusOwner()));
        java.awt.Robot robot = new java.awt.Robot();
        for (List<String> order : Arrays.asList(Arrays.asList("A", "C", "B"), Arrays.asList("C", "A", "B"))) {
            robot.keyPress(java.awt.event.KeyEvent.VK_SPACE);
            robot.keyRelease(java.awt.event.KeyEvent.VK_SPACE);
            robot.waitForIdle();
            waitFor(() -> labels("Keys").equals(order)); // the second Space moves it again
        }
        waitFor(() -> onEdt(() -> find(organizer, AbstractButton.class, "MoveUpButton").isFocusOwner()));
    }

    @Test
    void aCategoryNamedWithSpacesComesBackWithItsShortcutsAtTheNextStart() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ShortcutUtils.addNewCategory("Blank");
            ShortcutUtils.addShortcutToBottom("Saw", "disp(3)", null, "Blank", "true");
            select("Blank");
        });
        SwingUtilities.invokeLater(() -> find(organizer, AbstractButton.class, "EditButton").doClick());
        waitFor(() -> onEdt(() -> dialog()) != null);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog(), JTextField.class, null).setText("   ");
            find(dialog(), AbstractButton.class, "OK").doClick();
        });
        waitFor(() -> onEdt(() -> ShortcutUtils.getShortcutsByCategory("   ")) != null);
        SwingUtilities.invokeAndWait(ShortcutsOrganizerTest::nextStart);
        assertEquals(Arrays.asList("Saw"), labels("   "));
        assertFalse(Files.exists(prefs.resolve("shortcuts.xml_recovery")));
    }

    @Test
    void theHelpCategoryIsNeitherRenamedNorDeleted() throws Exception {
        String help = ShortcutUtils.getDefaultHelpCategoryName();
        AbstractButton[] buttons = new AbstractButton[2];
        SwingUtilities.invokeAndWait(() -> {
            select(help);
            buttons[0] = find(organizer, AbstractButton.class, "EditButton");
            buttons[1] = find(organizer, AbstractButton.class, "DeleteButton");
            buttons[1].doClick();
        });
        assertTrue(onEdt(() -> !buttons[0].isEnabled() && !buttons[1].isEnabled()));
        assertNotNull(onEdt(() -> node(help)), "the Help browser's category stays");
    }

    /** Forgets what ShortcutUtils read, so that it reads the shortcuts file again as at a start. */
    private static void nextStart() {
        try {
            for (String field : new String[] {"sDomDoc", "sDocumentElement", "sTopLevelItems", "sFirstRead"}) {
                java.lang.reflect.Field f = ShortcutUtils.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, field.equals("sFirstRead") ? Boolean.TRUE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> labels(String category) {
        return onEdt(() -> {
            List<String> labels = new ArrayList<String>();
            for (Object shortcut : ShortcutUtils.getShortcutsByCategory(category)) {
                labels.add(((Shortcut) shortcut).getLabel());
            }
            return labels;
        });
    }

    /** Selects the tree's row of that label (on the event thread); null when there is none. */
    private static TreePath select(String label) {
        TreePath path = node(label);
        if (path != null) {
            find(organizer, JTree.class, null).setSelectionPath(path);
        }
        return path;
    }

    private static TreePath node(String label) {
        JTree tree = find(organizer, JTree.class, null);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof Shortcut && label.equals(((Shortcut) node.getUserObject()).getLabel())) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }

    /** The dialog that shows, if any. */
    private static JDialog dialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static JDialog closed(JDialog dialog) {
        if (dialog != null) {
            dialog.setVisible(false);
        }
        return dialog;
    }

    private static String text(Container parent) {
        StringBuilder text = new StringBuilder();
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel) {
                text.append(((JLabel) c).getText());
            } else if (c instanceof Container) {
                text.append(text((Container) c));
            }
        }
        return text.toString();
    }

    /** The first component of that type whose name or text is the given one (any when null). */
    private static <T> T find(Container parent, Class<T> type, String key) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (key == null || key.equals(c.getName())
                                       || (c instanceof AbstractButton && key.equals(((AbstractButton) c).getText())))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
