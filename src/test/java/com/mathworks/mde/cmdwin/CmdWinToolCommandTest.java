package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPane;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A bare edit typed into the Command Window (run under Xvfb) opens its tool and the prompt comes back;
 * open with a file of the current folder opens it in the editor, where Open Selection on a name
 * opens that name's file of the current folder.
 */
class CmdWinToolCommandTest {

    @Test
    void editAndOpenReachTheirToolsAndOpenSelectionOpensTheNamedFile(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());

        type(view, "edit\n");
        waitFor(() -> text(doc).equals(">> edit\n>> "));

        Files.writeString(dir.resolve("caller.m"), "y = helper(1);\n");
        Path helper = Files.writeString(dir.resolve("helper.m"), "function y = helper(x)\ny = x;\n");
        type(view, "cd " + dir + "\n");
        waitFor(() -> text(doc).endsWith(">> cd " + dir + "\n>> "));
        type(view, "open caller.m\n");
        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        waitFor(() -> (pane[0] = callerPane()) != null);
        SwingUtilities.invokeAndWait(() -> {
            pane[0].select(4, 10);
            for (Component item : pane[0].getContextMenu().getComponents()) {
                if (item instanceof JMenuItem && "Open Selection".equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
        });
        waitFor(() -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(helper.toString()));
    }

    /** The shown editor pane that holds caller.m's text, or null. */
    private static SyntaxTextPane callerPane() {
        SyntaxTextPane[] found = new SyntaxTextPane[1];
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

    private static SyntaxTextPane find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof SyntaxTextPane && c.isShowing() && ((SyntaxTextPane) c).getText().startsWith("y = helper")) {
                return (SyntaxTextPane) c;
            }
            SyntaxTextPane p = c instanceof Container ? find((Container) c) : null;
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
