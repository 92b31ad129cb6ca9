package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Preferences > Editor/Debugger (run under Xvfb): the general panel shows in the dialog;
 * choosing another editor with its command and OK stores that choice in the editor options. The
 * Save (backup) panel stores its interval and backup extension the same way, and the keyboard
 * panel stores its options when a size field is left empty.
 */
class EditorPrefsGeneralPanelTest {

    @Test
    void otherEditorChoiceIsStored(@TempDir Path prefs) throws Exception {
        Frame[] dialog = open(prefs, "Editor/Debugger", "EditorPrefsGeneralPanel");
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) named(dialog[0], "OtherEditor")).setSelected(true);
            ((JTextField) named(dialog[0], "UserEditorTextField")).setText("vi");
            find(dialog[0], "Ok").doClick();
        });
        assertFalse(EditorOptions.getBuiltinEditor());
        assertEquals("vi", EditorOptions.getOtherEditor());
    }

    @Test
    void backupOptionsAreStored(@TempDir Path prefs) throws Exception {
        Frame[] dialog = open(prefs, "Editor/Debugger.Save", "EditorPrefsBackupPanel");
        SwingUtilities.invokeAndWait(() -> {
            ((JSpinner) named(dialog[0], "AutoSaveInt")).setValue(7);
            ((AbstractButton) named(dialog[0], "AutoSaveReplace")).setSelected(true);
            ((JTextField) named(dialog[0], "AutoSaveReplaceText")).setText("bak");
            find(dialog[0], "Ok").doClick();
        });
        assertEquals(7, EditorOptions.getAutoSaveInt());
        assertTrue(EditorOptions.isAutoSaveExtensionReplaced());
        assertEquals("bak", EditorOptions.getAutoSaveReplaceExt());
    }

    @Test
    void tabOptionsAreStoredWithEmptySizeField(@TempDir Path prefs) throws Exception {
        Frame[] dialog = open(prefs, "Editor/Debugger.Keyboard and indenting", "EditorPrefsTabPanel");
        int tabSize = EditorOptions.getSpacesPerTab();
        boolean emacs = EditorOptions.isEmacsStyleTab();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) named(dialog[0], "TabSizeInputField")).setText("");
            ((AbstractButton) named(dialog[0], "EmacsStyleTabCheckbox")).setSelected(!emacs);
            find(dialog[0], "Ok").doClick();
        });
        assertEquals(!emacs, EditorOptions.isEmacsStyleTab());
        assertEquals(tabSize, EditorOptions.getSpacesPerTab());
    }

    private static Frame[] open(Path prefs, String panelPath, String panelName) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> MLPrefsDialogServices.showPrefsDialog(panelPath));
        Component[] panel = new Component[1];
        Frame[] dialog = new Frame[1];
        for (int i = 0; i < 100 && panel[0] == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Preferences".equals(f.getTitle())) {
                    dialog[0] = f;
                    panel[0] = onEdt(() -> named(f, panelName));
                }
            }
        }
        assertNotNull(panel[0]);
        return dialog;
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

    private static AbstractButton find(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = find((Container) c, text);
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
