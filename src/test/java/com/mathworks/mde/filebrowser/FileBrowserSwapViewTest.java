package com.mathworks.mde.filebrowser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Current Directory views (run under Xvfb): in the HTML view, the View menu's swap item brings the
 * classic file list back.
 */
class FileBrowserSwapViewTest {

    @Test
    void theHtmlViewsSwapMenuItemShowsTheClassicView(@TempDir Path dir, @TempDir Path prefs) throws Exception {
        System.setProperty("user.dir", dir.toString());
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        FileBrowser.invoke();
        for (int i = 0; i < 100 && !onEdt(() -> FileView.getFileView().isShowing()); i++) {
            Thread.sleep(100);
        }
        FileHTMLView html = onEdt(() -> {
            FileBrowser.getFileBrowser().showHTMLView();
            return find(FileBrowser.getFileBrowser(), FileHTMLView.class);
        });
        assertTrue(onEdt(() -> html.isShowing() && !FileView.getFileView().isShowing()));

        String swap = FileBrowser.sRes.getString("action.SwapToClassic");
        SwingUtilities.invokeAndWait(() -> item(html.getFileBrowserMenubar(), swap).doClick());
        assertTrue(onEdt(() -> FileView.getFileView().isShowing() && !html.isShowing()));
    }

    /** The menu item with the text, anywhere in the menus. */
    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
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
