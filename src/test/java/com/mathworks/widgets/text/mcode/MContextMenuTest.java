package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A right-button (popup trigger) press in an M file opened in the editor (under Xvfb) shows the pane's context menu. */
class MContextMenuTest {

    @Test
    void rightPressShowsTheContextMenu(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("c.m"), "function c\nx = 1;\nend\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLEditorServices.openDocument(file.toString());
        JTextComponent[] pane = new JTextComponent[1];
        for (int i = 0; i < 100 && (pane[0] == null || !pane[0].isShowing()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> pane[0] = SyntaxTextPaneUtilities.getLastActiveComponent());
        }
        SwingUtilities.invokeAndWait(() -> pane[0].dispatchEvent(new MouseEvent(pane[0], MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3)));
        boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JPopupMenu menu = ((SyntaxTextPaneBase) pane[0]).getContextMenu();
            shown[0] = menu != null && menu.isShowing() && menu.getInvoker() == pane[0];
            if (menu != null) menu.setVisible(false);
        });
        assertTrue(shown[0], "the pane's context menu shows at the press");
    }
}
