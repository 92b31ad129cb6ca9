package com.mathworks.mde.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.cmdhist.CmdHistoryWindow;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.webbrowser.WebBrowser;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.cwd.CwdDisplay;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTToolBarContainer;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.mwswing.text.TextContextMenu;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop's tools that the engine's functions open (run under Xvfb): Help > Terms of Use
 * calls web on the installation's license.txt, which the desktop's web browser shows; the New
 * M-File button calls edit, which opens an untitled editor document; a right-click in the Current
 * Directory field shows the field's own menu, one at the tool bars' empty end or on the strip right
 * of the Shortcuts tool bar the tool bar menu; with the Command History focused by a click the
 * tool bar's Cut button shows its icon; an undocked Command Window's frame shows its menus over the
 * strip behind them and its dock button; a client listener that stops listening as its client
 * undocks leaves the next listener to hear it.
 */
class DesktopToolsJobTest {

    @TempDir
    static Path sDir;

    @BeforeAll
    static void startTheDesktop() throws Exception {
        // the stand-in installation, with a license.txt
        Path root = sDir.resolve("root");
        Path from = Paths.get("target/classes/host-root");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, root.resolve(from.relativize(p).toString()));
            }
        }
        Files.writeString(root.resolve("license.txt"), "Terms of use of the installation.");
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", sDir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
    }

    @Test
    void termsOfUseShowsTheLicenseInTheWebBrowser() throws Exception {
        AbstractButton item = menuItem("TermsOfUseMenuItem");
        assertNotNull(item, "no Terms of Use in the menus");
        SwingUtilities.invokeAndWait(item::doClick);
        String[] location = new String[1];
        for (int i = 0; i < 100 && (location[0] == null || !location[0].endsWith("license.txt")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = WebBrowser.getActiveBrowser() == null ? null
                : WebBrowser.getActiveBrowser().getCurrentLocation());
        }
        assertEquals(sDir.resolve("root/license.txt").toString(), location[0]);
    }

    @Test
    void newMFileOpensAnUntitledDocument() throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> button[0] = find(((JFrame) MLDesktop.getInstance().getMainFrame()).getContentPane(), "MfileButton"));
        assertNotNull(button[0], "no New M-File button");
        SwingUtilities.invokeAndWait(button[0]::doClick);
        String[][] open = {new String[0]};
        for (int i = 0; i < 100 && open[0].length == 0; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> open[0] = MLEditorServices.builtinGetOpenDocumentNames());
        }
        assertEquals(1, open[0].length, Arrays.toString(open[0]));
        assertTrue(open[0][0].endsWith("Untitled"), open[0][0]);
    }

    @Test
    void rightClickInTheCurrentDirectoryFieldShowsItsOwnMenuAndAtTheToolBarsEndTheToolBarMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = (JFrame) MLDesktop.getInstance().getMainFrame();
            Component field = find(frame.getContentPane(), CwdDisplay.class).getEditor().getEditorComponent();
            assertSame(TextContextMenu.getSharedInstance(), rightClick(frame, field, field.getWidth() / 2));
            Component strip = find(frame.getContentPane(), DTToolBarContainer.class);
            JPopupMenu menu = rightClick(frame, strip, strip.getWidth() - 5);
            assertEquals(Desktop.sRes.getString("menuitem.ToolBar"), ((JMenuItem) menu.getComponent(0)).getText());
        });
    }

    @Test
    void rightClickOnTheStripRightOfTheShortcutsToolBarShowsTheToolBarMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = (JFrame) MLDesktop.getInstance().getMainFrame();
            Container strip = find(frame.getContentPane(), DTToolBarContainer.class);
            Container rows = (Container) strip.getComponent(0);
            Component shortcuts = rows.getComponent(rows.getComponentCount() - 1);
            assertTrue(shortcuts.getWidth() < strip.getWidth() - 5, "no empty part right of the Shortcuts tool bar");
            JPopupMenu menu = rightClick(frame, shortcuts, strip.getWidth() - 5);
            assertEquals(Desktop.sRes.getString("menuitem.ToolBar"), ((JMenuItem) menu.getComponent(0)).getText());
        });
    }

    @Test
    void cutButtonHasItsIconWithTheCommandHistoryFocused() throws Exception {
        MLDesktop desktop = MLDesktop.getInstance();
        // the frame's first focus has landed and the desktop has selected the client holding it
        boolean[] settled = new boolean[1];
        for (int i = 0; i < 100 && !settled[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                settled[0] = owner != null && desktop.getSelected() != null
                    && SwingUtilities.isDescendingFrom(owner, desktop.getSelected());
            });
        }
        SwingUtilities.invokeAndWait(() -> desktop.showClient("Command History"));
        JTree[] tree = new JTree[1];
        for (int i = 0; i < 100 && (tree[0] == null || !tree[0].isShowing()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> tree[0] = find(CmdHistoryWindow.getInstance(), JTree.class));
        }
        // a click on the history, as a user gives it the focus
        Point p = new Point();
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = tree[0].getVisibleRect();
            p.setLocation(r.getCenterX(), r.getCenterY());
            SwingUtilities.convertPointToScreen(p, tree[0]);
        });
        Robot robot = new Robot();
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        boolean[] focused = new boolean[1];
        for (int i = 0; i < 100 && !focused[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> focused[0] = tree[0].isFocusOwner()
                && desktop.isClientSelected(CmdHistoryWindow.getInstance()));
        }
        assertTrue(focused[0], "the click left the Command History unfocused");
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton cut = find(((JFrame) desktop.getMainFrame()).getContentPane(), "CutButton");
            assertSame(CmdHistoryWindow.class, cut.getAction().getClass().getEnclosingClass());
            assertNotNull(cut.getIcon(), "the Cut button is blank");
            desktop.showClient("Command Window");
        });
    }

    @Test
    void undockedCommandWindowPaintsItsMenusAboveTheStripBehindThem() throws Exception {
        MLDesktop desktop = MLDesktop.getInstance();
        SwingUtilities.invokeAndWait(() -> desktop.setClientDocked(CmdWin.getInstance(), false));
        DTFrame[] frame = new DTFrame[1];
        for (int i = 0; i < 100 && (frame[0] == null || !frame[0].isShowing()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> frame[0] = desktop.getContainingFrame(CmdWin.getInstance()));
        }
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(frame[0] != desktop.getMainFrame() && frame[0].getMenuBarNeighbor() != null);
            JMenu file = frame[0].getJMenuBar().getMenu(0);
            Point p = SwingUtilities.convertPoint(file, file.getWidth() / 2, file.getHeight() / 2, frame[0].getLayeredPane());
            assertSame(file, SwingUtilities.getDeepestComponentAt(frame[0].getLayeredPane(), p.x, p.y));
            desktop.setClientDocked(CmdWin.getInstance(), true);
        });
    }

    @Test
    void aClientListenerThatStopsListeningAsItsClientUndocksLeavesTheNextOneToHearIt() throws Exception {
        MLDesktop desktop = MLDesktop.getInstance();
        JLabel hi = new JLabel("hi");
        boolean[] heard = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            desktop.addClient(hi, "Hi");
            desktop.addClientListener(hi, new DTClientAdapter() {
                public void clientUndocked(DTClientEvent e) {
                    desktop.removeClientListener(hi, this);
                }
            });
            desktop.addClientListener(hi, new DTClientAdapter() {
                public void clientUndocked(DTClientEvent e) {
                    heard[0] = true;
                }
            });
            desktop.setClientDocked(hi, false);
        });
        SwingUtilities.invokeAndWait(() -> desktop.closeClient(hi));
        assertTrue(heard[0], "the second listener heard the undock");
    }

    /** Right-clicks the frame at x in the component, at most 10 down; gives the menu that shows. */
    private static JPopupMenu rightClick(JFrame frame, Component c, int x) {
        Point p = SwingUtilities.convertPoint(c, x, Math.min(c.getHeight() / 2, 10), frame);
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
            0, p.x, p.y, 1, false, MouseEvent.BUTTON3));
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return menu;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbstractButton menuItem(String name) throws Exception {
        AbstractButton[] item = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = ((JFrame) MLDesktop.getInstance().getMainFrame()).getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && name.equals(menu.getItem(j).getName())) {
                        item[0] = menu.getItem(j);
                    }
                }
            }
        });
        return item[0];
    }

    private static AbstractButton find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && name.equals(c.getName())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
