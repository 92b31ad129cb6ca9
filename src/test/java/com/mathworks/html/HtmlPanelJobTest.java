package com.mathworks.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Embedded browser panel: a local page is shown (its title reaches the panel's listeners), back and
 * forward step through the pages seen, a plain file shows as its text, find in page finds a
 * word of the page, and disabling navigation leaves no home action.
 */
class HtmlPanelJobTest {

    @Test
    void showsPagesWithHistoryFileContentsAndFind(@TempDir Path dir) throws Exception {
        HtmlPanel panel = new HtmlPanel();
        BlockingQueue<String> titles = new ArrayBlockingQueue<String>(10);
        panel.addPageChangedListener(e -> titles.add(e.getTitle()));
        File a = new File("examples/webpages/a.html").getAbsoluteFile();
        File b = new File("examples/webpages/b.html").getAbsoluteFile();

        panel.setCurrentLocation(new FileUrl(a));
        assertEquals("Page A", titles.poll(10, TimeUnit.SECONDS));
        panel.setCurrentLocation(new FileUrl(b));
        assertEquals("Page B", titles.poll(10, TimeUnit.SECONDS));
        assertTrue(panel.canGoBack());
        panel.goBack();
        assertEquals("Page A", titles.poll(10, TimeUnit.SECONDS));
        assertTrue(panel.canGoForward());
        panel.goForward();
        assertEquals("Page B", titles.poll(10, TimeUnit.SECONDS));
        assertFalse(panel.canGoForward());

        BlockingQueue<Boolean> found = new ArrayBlockingQueue<Boolean>(2);
        panel.findInPage("page a", EnumSet.noneOf(FindOption.class), found::add);
        assertTrue(found.poll(5, TimeUnit.SECONDS));
        panel.findInPage("page a", EnumSet.of(FindOption.MATCH_CASE), found::add);
        assertFalse(found.poll(5, TimeUnit.SECONDS));

        File m = dir.resolve("f.m").toFile();
        Files.write(m.toPath(), "x = a < b;".getBytes("UTF-8"));
        panel.setCurrentLocation(new FileUrl(m));
        assertTrue(panel.getHtmlText().contains("x = a &lt; b;"));
    }

    @Test
    void disabledNavigationLeavesNoHomeAction() {
        HtmlPanel panel = new HtmlPanel();
        panel.setHomeUrl(new File("examples/webpages/a.html").getAbsoluteFile().toURI().toString());
        BasicHtmlActions actions = new BasicHtmlActions(panel, new DefaultHtmlActionLabels());
        panel.setActions(actions);
        assertTrue(actions.getBasicActions().containsKey(StandardHtmlActionId.HOME));
        panel.disableNavigation();
        assertFalse(actions.getBasicActions().containsKey(StandardHtmlActionId.HOME));
    }
}
