package com.mathworks.mlwidgets.shortcuts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shortcuts (run under Xvfb): a shortcut added to the tool bar category appears as a button on the
 * desktop's shortcuts tool bar, is kept in shortcuts.xml in the preference folder, and a click
 * runs its command in the engine.
 */
class ShortcutsToolbarTest {

    @Test
    void addedShortcutIsShownKeptAndRunsItsCommand(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        ShortcutUtils.addShortcutToBottom("Hello", "disp(1)", null, ShortcutUtils.getDefaultToolbarCategoryName(), "true");
        AbstractButton[] button = new AbstractButton[1];
        waitFor(() -> (button[0] = onEdt(() -> button(MLDesktop.getInstance().getMainFrame(), "Hello"))) != null);
        String saved = Files.readString(prefs.resolve("shortcuts.xml"));
        assertTrue(saved.matches("(?s).*<label>Hello</label>\\s*<icon>[^<]*</icon>\\s*<callback>disp\\(1\\)</callback>.*"), saved);

        SwingUtilities.invokeAndWait(() -> button[0].doClick());
        waitFor(() -> NativeMatlab.evaluated().contains("disp(1)"));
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
