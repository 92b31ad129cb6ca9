package com.mathworks.mde.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.desk.DTClientProperty;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web browser with the commercial renderer chosen (its plain stand-in, under Xvfb): the desktop's
 * web browser shows a local page through WebRenderer; the address box, back and forward work; a
 * missing page and a page given as text are shown by the renderer's own paths.
 */
class WebRendererJobTest {

    @Test
    void showsALocalPageAndItsAddressBoxBackAndForwardWork(@TempDir Path prefs) throws Exception {
        WebBrowser browser = createBrowser(prefs);
        String a = new File("examples/webpages/a.html").toURI().toString().replace("file:///", "file:/");
        String b = a.replace("a.html", "b.html");
        browser.setCurrentLocation(a);
        await(() -> MLDesktop.getInstance().getTitle(browser), "Page A");
        assertEquals(a, browser.getCurrentLocation());

        SwingUtilities.invokeAndWait(() -> {
            JComboBox address = find(toolBar(browser), JComboBox.class, c -> c.isEditable());
            address.setSelectedItem(b);
        });
        await(() -> MLDesktop.getInstance().getTitle(browser), "Page B");
        await(browser::getCurrentLocation, b);

        SwingUtilities.invokeAndWait(() -> find(toolBar(browser), AbstractButton.class, c -> "<".equals(c.getText())).doClick());
        await(() -> MLDesktop.getInstance().getTitle(browser), "Page A");
        await(browser::getCurrentLocation, a);

        SwingUtilities.invokeAndWait(() -> find(toolBar(browser), AbstractButton.class, c -> ">".equals(c.getText())).doClick());
        await(() -> MLDesktop.getInstance().getTitle(browser), "Page B");
        assertTrue(browser.getHtmlText().contains("Back to"));
    }

    @Test
    void aMissingPageShowsTheLinkErrorPageAndTextIsShownAsThePage(@TempDir Path prefs) throws Exception {
        WebBrowser browser = createBrowser(prefs);
        String missing = prefs.resolve("missing.html").toString();
        browser.setCurrentLocation(missing);
        await(() -> String.valueOf(browser.getHtmlText()).contains("missing.html"), true);

        browser.setHtmlText("<html><head><title>Given</title></head><body>given text</body></html>");
        await(() -> MLDesktop.getInstance().getTitle(browser), "Given");
        assertTrue(browser.getHtmlText().contains("given text"));
    }

    private static WebBrowser createBrowser(Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        System.setProperty(HTMLRenderer.USE_WEB_RENDERER, "true");
        try {
            return WebBrowser.createBrowser();
        } finally {
            System.clearProperty(HTMLRenderer.USE_WEB_RENDERER);
        }
    }

    private static JToolBar toolBar(WebBrowser browser) {
        return (JToolBar) browser.getClientProperty(DTClientProperty.TOOL_BAR);
    }

    private static void await(Supplier<Object> value, Object expected) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(value.get()); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, value.get());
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
