package com.mathworks.toolbox.matlab.matlabwindowjava;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.html.BrowserOptions;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.Action;

import org.cef.browser.CefBrowser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web window's browser as the engine opens it: a page of one's own loads and its source comes
 * back; a page that cannot be read gives the error page of the error scheme that the app handler
 * registers, with the error code in its address.
 */
class LightweightCEFBrowserTest {

    /** The web component loads on a thread of its own: waits up to five seconds for its address. */
    private static String awaitUrl(LightweightCEFBrowser browser, String prefix) throws InterruptedException {
        for (int i = 0; i < 100 && !browser.getCefBrowser().getURL().startsWith(prefix); i++) {
            Thread.sleep(50);
        }
        return browser.getCefBrowser().getURL();
    }

    private static String source(LightweightCEFBrowser browser) {
        AtomicReference<String> text = new AtomicReference<>();
        browser.getCurrentPageInfoHandler().getHtmlText(text::set);
        return text.get();
    }

    @Test
    void loadsAPageAndShowsTheErrorPageForAMissingOne(@TempDir Path dir) throws Exception {
        Path page = dir.resolve("page.html");
        Files.writeString(page, "<html><body><h1>My own page</h1></body></html>");
        AtomicReference<LightweightCEFBrowser> browser = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                browser.set(new LightweightCEFBrowser(new BrowserOptions()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        LightweightCEFBrowser b = browser.get();
        EventQueue.invokeAndWait(() -> b.load(page.toUri().toString()));
        assertEquals(page.toUri().toString(), awaitUrl(b, page.toUri().toString()));
        assertTrue(source(b).contains("My own page"), source(b));

        EventQueue.invokeAndWait(() -> b.load(dir.resolve("missing.html").toUri().toString()));
        String error = awaitUrl(b, "error:");
        assertTrue(error.startsWith("error://localhost/errorPage?ERR_FILE_NOT_FOUND"), error);
        assertTrue(source(b).contains("Unable to open the requested feature"));
        EventQueue.invokeAndWait(b::dispose);
    }

    @Test
    void aWebWindowClosedBeforeItsBrowserIsMadeClosesWithoutError() throws Exception {
        AtomicReference<WebWindow> window = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            window.set(new WebWindow());
            window.get().dispose();
        });
        // The deferred browser creation has run; the window is closed for good.
        EventQueue.invokeAndWait(() -> window.get().dispose());
    }

    @Test
    void zoomingInTwentyStepsFromTheStartReachesOneHundredTwentyPercent() throws Exception {
        AtomicReference<Double> zoom = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            CefBrowser cefBrowser = new CefBrowser(null, null, null);
            Action zoomIn = new LightweightCEFBrowserZoomActionGroup(cefBrowser)
                    .getCustomAction(LightweightCEFBrowserZoomActionGroup.ZOOM_IN_ACTION_ID);
            for (int i = 0; i < 20; i++) {
                zoomIn.actionPerformed(null);
            }
            zoom.set(cefBrowser.getZoomLevel());
        });
        assertEquals(1.2, zoom.get(), 1e-9);
    }
}
