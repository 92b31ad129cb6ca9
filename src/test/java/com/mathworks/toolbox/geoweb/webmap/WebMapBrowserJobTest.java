package com.mathworks.toolbox.geoweb.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.io.File;
import java.nio.file.Path;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web map browser (run under Xvfb): it opens in the desktop and shows a local page, whose title
 * becomes the browser's.
 */
class WebMapBrowserJobTest {

    @Test
    void opensAndShowsALocalPage(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        WebMapBrowser browser = WebMapBrowser.createBrowser();
        browser.setCurrentLocation(new File("examples/webpages/a.html").getAbsolutePath());
        for (int i = 0; i < 100 && !browser.isPageLoaded(); i++) {
            Thread.sleep(100);
        }
        assertTrue(browser.isPageLoaded());
        for (int i = 0; i < 50 && !"Page A".equals(MLDesktop.getInstance().getTitle(browser)); i++) {
            Thread.sleep(100);
        }
        assertEquals("Page A", MLDesktop.getInstance().getTitle(browser));
        assertTrue(browser.getHtmlText().contains("Page A"));
    }
}
