package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPane;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A bare edit typed into the Command Window (run under Xvfb) opens its tool and the prompt comes back;
 * open with a file of the current folder opens it in the editor, where Open Selection on a name
 * opens that name's file of the current folder; the Command Window's Open Selection on a name with
 * no file ends in the editor's prompt to create it.
 */
class CmdWinToolCommandTest {

    @Test
    void editAndOpenReachTheirToolsAndOpenSelectionOpensTheNamedFileOrEditsANameWithNone(@TempDir Path dir) throws Exception {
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

        // The Command Window's Open Selection on a name with no file: open errs, so edit runs and the
        // editor asks whether to create the name's .m file.
        type(view, "nosuchthing");
        SwingUtilities.invokeAndWait(() -> {
            view.select(doc.getLength() - "nosuchthing".length(), doc.getLength());
            CmdWinEditorKit.getActionByName(CmdWinEditorKit.openSelection).actionPerformed(new ActionEvent(view, 0, null));
        });
        JTextComponent[] prompt = new JTextComponent[1];
        waitFor(() -> (prompt[0] = promptText("nosuchthing.m does not exist")) != null);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(prompt[0]).dispose());
    }

    /** A shown dialog's text that holds the given text, or null. */
    private static JTextComponent promptText(String text) {
        JTextComponent[] found = new JTextComponent[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    found[0] = found[0] != null || !(w instanceof Dialog) || !w.isShowing() ? found[0] : textHolding(w, text);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    private static JTextComponent textHolding(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTextComponent && c.isShowing() && ((JTextComponent) c).getText().contains(text)) {
                return (JTextComponent) c;
            }
            JTextComponent l = c instanceof Container ? textHolding((Container) c, text) : null;
            if (l != null) {
                return l;
            }
        }
        return null;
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
