package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.mathworks.services.Prefs;
import host.HostLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shortcuts (run under Xvfb): a shortcut added to the tool bar category appears as a button on the
 * desktop's shortcuts tool bar, is kept in shortcuts.xml in the preference folder, and a click
 * runs its command in the engine. A right-click on a shortcut's button shows the tool bar's menu
 * (with the frame's tool bar toggles), whose Toggle Labels hides the labels and shows them again.
 */
class ShortcutsToolbarTest {
    @TempDir
    static Path prefs;

    @BeforeAll
    static void startDesktop() throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
    }

    @Test
    void addedShortcutIsShownKeptAndRunsItsCommand() throws Exception {
        ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, ShortcutUtils.getDefaultToolbarCategoryName(), "true");
        AbstractButton[] button = new AbstractButton[1];
        waitFor(() -> (button[0] = onEdt(() -> button(MLDesktop.getInstance().getMainFrame(), "Hello"))) != null);
        String saved = Files.readString(prefs.resolve("shortcuts.xml"));
        assertTrue(saved.matches("(?s).*<label>Hello</label>\\s*<icon>[^<]*</icon>\\s*<callback>disp\\(1\\)</callback>.*"), saved);

        SwingUtilities.invokeAndWait(() -> button[0].doClick());
        waitFor(() -> NativeMatlab.evaluated().contains("disp(1)"));
    }

    @Test
    void rightClickMenuOfAShortcutButtonTogglesTheLabels() throws Exception {
        ShortcutsToolbar[] bar = new ShortcutsToolbar[1];
        waitFor(() -> (bar[0] = onEdt(() -> find(MLDesktop.getInstance().getMainFrame(), ShortcutsToolbar.class))) != null
                      && onEdt(() -> bar[0].isShowing()));
        for (boolean labels : new boolean[] {false, true}) {
            SwingUtilities.invokeAndWait(() -> {
                Component button = bar[0].getComponent(bar[0].getComponentCount() - 1); // a shortcut's button
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            });
            JMenuItem[] toggle = new JMenuItem[1];
            waitFor(() -> (toggle[0] = onEdt(() -> menuItem("Toggle Labels"))) != null);
            assertNotNull(onEdt(() -> menuItem("Edit Shortcut")), "the clicked button's items");
            assertNotNull(onEdt(() -> menuItem("Shortcuts Toolbar")), "the tool bars' toggles");
            SwingUtilities.invokeAndWait(() -> {
                toggle[0].doClick();
                toggle[0].getParent().setVisible(false);
            });
            waitFor(() -> labels == onEdt(() -> button(bar[0], "What's New") != null));
            assertEquals(labels, Prefs.getBooleanPref("ShortcutToolbarShowLabels", true));
        }
    }

    /** An item of the popup menu that shows, in any window. */
    private static JMenuItem menuItem(String text) {
        for (Window window : Window.getWindows()) {
            JPopupMenu popup = popup(window);
            if (popup != null) {
                for (Component c : popup.getComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
            }
        }
        return null;
    }

    private static JPopupMenu popup(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JPopupMenu && c.isShowing()) {
                return (JPopupMenu) c;
            }
            if (c instanceof Container && popup((Container) c) != null) {
                return popup((Container) c);
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container && find((Container) c, type) != null) {
                return find((Container) c, type);
            }
        }
        return null;
    }

    private static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) {
                    return b;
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
