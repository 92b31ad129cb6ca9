package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionView;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tab completion (run under Xvfb): in the started desktop's Command Window, with foo.m and fob.m
 * in the current folder, "fo" and Tab list both; Enter takes the selected one.
 */
class CmdWinTabCompletionTest {

    @Test
    void tabListsTheCompletionsAndEnterTakesOne(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", Files.createDirectory(dir.resolve("prefs")).toString());
        Path folder = Files.createDirectory(dir.resolve("work"));
        Files.writeString(folder.resolve("foo.m"), "x = 1;\n");
        Files.writeString(folder.resolve("fob.m"), "y = 2;\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());
        type(view, "cd " + folder + "\n");
        waitFor(() -> text(doc).endsWith("\n>> "));

        type(view, "fo\t");
        JList[] list = new JList[1];
        waitFor(() -> (list[0] = completionList()) != null);
        List<Object> shown = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list[0].getModel().getSize(); i++) {
                shown.add(list[0].getModel().getElementAt(i));
            }
        });
        assertEquals(List.of("fob", "foo"), shown);

        Object[] selected = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            selected[0] = list[0].getSelectedValue();
            list[0].dispatchEvent(new KeyEvent(list[0], KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        waitFor(() -> selected[0] != null && text(doc).endsWith(">> " + selected[0]));
    }

    /** The showing completion list of the Command Window, or null. */
    private static JList completionList() {
        JList[] found = new JList[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    found[0] = found[0] != null ? found[0] : find(w);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    private static JList find(Component c) {
        if (c instanceof TabCompletionView.CWJList && c.isShowing()) {
            return (JList) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JList list = find(child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
