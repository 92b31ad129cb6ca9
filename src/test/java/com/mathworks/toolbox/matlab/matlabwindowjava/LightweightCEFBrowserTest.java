package com.mathworks.toolbox.matlab.matlabwindowjava;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.html.BrowserOptions;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web window's browser as the engine opens it: a page of one's own loads and its source comes
 * back; a page that cannot be read gives the error page of the error scheme that the app handler
 * registers, with the error code in its address.
 */
class LightweightCEFBrowserTest {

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
        EventQueue.invokeAndWait(() -> { });
        assertTrue(b.getCefBrowser().getURL().endsWith("page.html"), b.getCefBrowser().getURL());
        assertTrue(source(b).contains("My own page"), source(b));

        EventQueue.invokeAndWait(() -> b.load(dir.resolve("missing.html").toUri().toString()));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(b.getCefBrowser().getURL().startsWith("error://localhost/errorPage?ERR_FILE_NOT_FOUND"),
                b.getCefBrowser().getURL());
        assertTrue(source(b).contains("Unable to open the requested feature"));
        EventQueue.invokeAndWait(b::dispose);
    }
}
