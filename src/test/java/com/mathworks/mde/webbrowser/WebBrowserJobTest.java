package com.mathworks.mde.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.DTClientProperty;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web browser (run under Xvfb): the desktop's web browser shows a local page; a location typed in
 * its address box is shown, and back and forward step through the pages seen.
 */
class WebBrowserJobTest {

    @Test
    void showsALocalPageAndItsAddressBoxBackAndForwardWork(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String a = new File("examples/webpages/a.html").getAbsolutePath();
        String b = new File("examples/webpages/b.html").getAbsolutePath();

        WebBrowser browser = WebBrowser.createBrowser();
        browser.setCurrentLocation(a);
        awaitTitle(browser, "Page A");

        SwingUtilities.invokeAndWait(() -> {
            JComboBox address = find(toolBar(browser), JComboBox.class, c -> c.isEditable());
            address.setSelectedItem(b);
        });
        awaitTitle(browser, "Page B");
        assertEquals(b, browser.getCurrentLocation());

        SwingUtilities.invokeAndWait(() -> find(toolBar(browser), AbstractButton.class, c -> "<".equals(c.getText())).doClick());
        awaitTitle(browser, "Page A");
        assertEquals(a, browser.getCurrentLocation());

        SwingUtilities.invokeAndWait(() -> find(toolBar(browser), AbstractButton.class, c -> ">".equals(c.getText())).doClick());
        awaitTitle(browser, "Page B");
        assertTrue(browser.getHtmlText().contains("Back to"));
    }

    private static JToolBar toolBar(WebBrowser browser) {
        return (JToolBar) browser.getClientProperty(DTClientProperty.TOOL_BAR);
    }

    private static void awaitTitle(WebBrowser browser, String title) throws Exception {
        for (int i = 0; i < 100 && !title.equals(MLDesktop.getInstance().getTitle(browser)); i++) {
            Thread.sleep(100);
        }
        assertEquals(title, MLDesktop.getInstance().getTitle(browser));
    }

    private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> which) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
