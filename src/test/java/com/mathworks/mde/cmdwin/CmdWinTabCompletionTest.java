package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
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
 * in the current folder, "fo" and Tab list both; Enter takes the selected one. A new list selects
 * its first match, whatever the list before selected.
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

    @Test
    void aNewListSelectsItsFirstMatchWhateverTheListBeforeSelected(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", Files.createDirectory(dir.resolve("prefs")).toString());
        Path folder = Files.createDirectory(dir.resolve("work"));
        for (String name : new String[] {"fa.m", "fob.m", "fobx.m", "foo.m"}) {
            Files.writeString(folder.resolve(name), "x = 1;\n");
        }
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> !CmdWinMLIF.isInitializing());
        clearLine(view, doc);
        type(view, "cd " + folder + "\n");
        waitFor(() -> NativeMatlab.evaluated().contains("cd " + folder + "\n") && text(doc).endsWith("\n>> "));

        // "f", Tab, "o" (typed where the focus is, in the list) selects fob, the second of fa, fob,
        // fobx and foo; Escape closes that list
        type(view, "f\t");
        waitFor(() -> completionList() != null);
        typeInList("o");
        waitFor(() -> "fob".equals(selected()));
        JList list = completionList();
        SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        waitFor(() -> completionList() == null);

        // "b" and Tab list fob and fobx, and select fob, the first of them
        type(view, "b\t");
        waitFor(() -> size() == 2 && selected() != null);
        assertEquals("fob", selected());

        // leave the Command Window as a fresh start does, for the other case
        clearLine(view, doc);
        type(view, "clc\n");
        waitFor(() -> text(doc).equals(">> "));
    }

    private static void clearLine(XCmdWndView view, CmdWinDocument doc) throws Exception {
        for (int i = 0; i < 20 && !text(doc).endsWith(">> "); i++) {
            type(view, "\b");
        }
        assertEquals(">> ", text(doc).substring(text(doc).lastIndexOf('\n') + 1));
    }

    private static void typeInList(String keys) throws Exception {
        JList list = completionList();
        SwingUtilities.invokeAndWait(() -> {
            for (char c : keys.toCharArray()) {
                int code = KeyEvent.getExtendedKeyCodeForChar(c);
                long when = System.currentTimeMillis();
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, when, 0, code, c));
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_RELEASED, when, 0, code, c));
            }
        });
    }

    private static int size() {
        JList list = completionList();
        return list == null ? 0 : onEdt(() -> list.getModel().getSize());
    }

    private static Object selected() {
        JList list = completionList();
        return list == null ? null : onEdt(list::getSelectedValue);
    }

    @SuppressWarnings("unchecked")
    private static <T> T onEdt(java.util.function.Supplier<T> read) {
        Object[] value = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> value[0] = read.get());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return (T) value[0];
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
