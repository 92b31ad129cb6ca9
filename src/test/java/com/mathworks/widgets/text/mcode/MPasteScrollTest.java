package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** After a paste in an M file opened in the editor (under Xvfb), the focused view shows the caret. */
class MPasteScrollTest {

    @Test
    void viewFollowsPastedText(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("p.m"), "function p\nx = 1;\nend\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLEditorServices.openDocument(file.toString());
        JTextComponent[] pane = new JTextComponent[1];
        boolean[] focused = new boolean[1];
        for (int i = 0; i < 100 && !focused[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                pane[0] = SyntaxTextPaneUtilities.getLastActiveComponent();
                if (pane[0] != null && pane[0].isShowing() && !pane[0].isFocusOwner()) pane[0].requestFocusInWindow();
                focused[0] = pane[0] != null && pane[0].isFocusOwner();
            });
        }
        assertTrue(focused[0], "the editor's pane has the keyboard focus");
        SwingUtilities.invokeAndWait(() -> {
            StringSelection text = new StringSelection("y = 2;\n".repeat(80));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, null);
            pane[0].setCaretPosition(0);
        });
        SwingUtilities.invokeAndWait(() -> {
            org.netbeans.editor.Utilities.getKit(pane[0]).getActionByName(DefaultEditorKit.pasteAction)
                .actionPerformed(new ActionEvent(pane[0], ActionEvent.ACTION_PERFORMED, ""));
        });
        Rectangle[] r = new Rectangle[2];
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r[0] = pane[0].modelToView(pane[0].getCaretPosition());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                r[1] = pane[0].getVisibleRect();
            });
        }
        assertTrue(r[0].y >= 80 * r[0].height, "the caret is after the pasted lines");
        assertTrue(r[1].contains(r[0].x, r[0].y), "the view shows the caret: " + r[0] + " in " + r[1]);
    }
}
