package com.mathworks.mlwidgets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.services.KeyboardPrefs;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Preferences > Keyboard (run under Xvfb): Emacs key bindings chosen for the Command Window
 * and the Editor's tab completion turned off are stored on OK.
 */
class KeyboardPrefsPanelTest {

    @Test
    void keyBindingsAndTabCompletionAreStored(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> MLPrefsDialogServices.showPrefsDialog("Keyboard"));
        Frame[] dialog = new Frame[1];
        for (int i = 0; i < 100 && (dialog[0] == null || onEdt(() -> named(dialog[0], "KeyboardPrefsPanel")) == null); i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Preferences".equals(f.getTitle())) {
                    dialog[0] = f;
                }
            }
        }
        assertNotNull(onEdt(() -> named(dialog[0], "KeyboardPrefsPanel")));
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) named(dialog[0], "CmdWinKeyBindings")).setSelectedIndex(1);
            ((AbstractButton) named(dialog[0], "EditorTabCompletion")).setSelected(false);
            button(dialog[0], "Ok").doClick();
        });
        assertEquals(KeyboardPrefs.CMDWIN_EMACS_KEYBINDINGS, KeyboardPrefs.getCmdWinKeybindingScheme());
        assertFalse(KeyboardPrefs.isEditorTabCompletionEnabled());
    }

    private static Component named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName()) && c.isShowing()) {
                return c;
            }
            if (c instanceof Container) {
                Component found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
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
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
