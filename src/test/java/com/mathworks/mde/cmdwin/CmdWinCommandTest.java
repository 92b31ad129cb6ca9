package com.mathworks.mde.cmdwin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command (run under Xvfb): a line typed into the Command Window of the started desktop and sent
 * with Enter reaches the engine, what it returns (the stand-in returns no output) is shown and a
 * new prompt follows; an empty line gives just a new prompt. Pasted Command Window text loses its
 * prompts but keeps its blank lines.
 */
class CmdWinCommandTest {

    @Test
    void typedLineGoesToTheEngineAndANewPromptIsShown(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());

        type(view, "disp hello\n");
        waitFor(() -> NativeMatlab.evaluated().contains("disp hello\n"));
        waitFor(() -> text(doc).equals(">> disp hello\n>> "));

        type(view, "\n");
        waitFor(() -> NativeMatlab.evaluated().get(NativeMatlab.evaluated().size() - 1).equals("\n"));
        waitFor(() -> text(doc).equals(">> disp hello\n>> \n>> "));
    }

    @Test
    void pastedLinesKeepTheirBlankLines(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).endsWith(">> ") && !CmdWinMLIF.isInitializing());
        String before = text(doc);

        // copied Command Window text: its prompts go, its blank line stays
        MJClipboard.getMJClipboard().setContents(">> x = 1\n\n>> y = 2", null);
        SwingUtilities.invokeAndWait(view::paste);
        try {
            waitFor(() -> text(doc).equals(before + "x = 1\n\ny = 2"));
        } finally {
            SwingUtilities.invokeAndWait(() -> view.replaceRange("", before.length(), doc.getLength()));
        }
    }

    /** Key events as the keyboard gives them, into the focused Command Window. */
    static void type(XCmdWndView view, String keys) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view.requestFocusInWindow();
            for (char c : keys.toCharArray()) {
                int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                long when = System.currentTimeMillis();
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, when, 0, code, c));
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, when, 0, code, c));
            }
        });
    }

    static String text(CmdWinDocument doc) {
        try {
            String[] text = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    text[0] = doc.getText(0, doc.getLength());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            return text[0];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
