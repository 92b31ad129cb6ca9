package com.mathworks.mlwidgets.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.PageChangedEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser factory's HTML component (run under Xvfb): in a browser panel it shows a page file, tells its listeners
 * the page's title, and finds text in it; a kind this installation lacks falls back to the default.
 */
class HtmlComponentFactoryTest {

    @Test
    void showsAPageAndFindsText(@TempDir Path dir) throws Exception {
        Path page = dir.resolve("report.html");
        Files.writeString(page, "<html><head><title>Build report</title></head><body><p>Code generation succeeded</p></body></html>");
        BlockingQueue<PageChangedEvent> events = new ArrayBlockingQueue<>(4);
        HtmlComponent[] component = new HtmlComponent[1];
        SwingUtilities.invokeAndWait(() -> {
            component[0] = HtmlComponentFactory.buildHtmlComponent();
            component[0].addPageChangedListener(events::add);
            new HTMLBrowserPanel(component[0], page.toString());
        });
        PageChangedEvent event = events.poll(20, TimeUnit.SECONDS);
        assertEquals("Build report", event.getTitle());
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Build report", component[0].getTitle());
            boolean[] found = new boolean[3];
            component[0].findInPage("generation", Collections.<FindOption>emptySet(), r -> found[0] = r);
            component[0].findInPage("GENERATION", EnumSet.of(FindOption.MATCH_CASE), r -> found[1] = r);
            component[0].findInPage("gene", EnumSet.of(FindOption.WHOLE_WORDS), r -> found[2] = r);
            assertTrue(found[0]);
            assertFalse(found[1]);
            assertFalse(found[2]);
            component[0].dispose();
        });
    }

    @Test
    void aKindThatIsNotThereFallsBackToTheDefault() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(HtmlComponentFactory.HtmlComponentType.CHROMIUM.isSupported());
            HtmlComponent component = HtmlComponentFactory.buildHtmlComponent(HtmlComponentFactory.HtmlComponentType.CHROMIUM);
            assertEquals(HtmlComponentAdapter.getHTMLRendererIdentifier(), component.getId());
            component.dispose();
        });
    }

    @Test
    void savesThePageToTheFileGiven(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("saved.html");
        HtmlComponent[] component = new HtmlComponent[1];
        SwingUtilities.invokeAndWait(() -> {
            component[0] = HtmlComponentFactory.buildHtmlComponent();
            component[0].setHtmlText("<html><body><p>Saved result</p></body></html>");
        });
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> component[0].saveAs(file.toFile()));
        assertTrue(Files.readString(file).contains("Saved result"));
        SwingUtilities.invokeAndWait(() -> component[0].dispose());
    }

    @Test
    void aPanelMadeWithALocationShowsNewTextInItsBrowser(@TempDir Path dir) throws Exception {
        Path page = dir.resolve("first.html");
        Files.writeString(page, "<html><body><p>First page</p></body></html>");
        BlockingQueue<PageChangedEvent> events = new ArrayBlockingQueue<>(4);
        HTMLBrowserPanel[] panel = new HTMLBrowserPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new HTMLBrowserPanel(page.toUri().toString());
            panel[0].getHtmlComponent().addPageChangedListener(events::add);
        });
        events.poll(20, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(panel[0].getHtmlComponent().getHtmlText().contains("First page"));
            panel[0].setHtmlText("<html><body><p>Second page</p></body></html>");
            assertTrue(panel[0].getHtmlComponent().getHtmlText().contains("Second page"));
            panel[0].dispose();
        });
    }
}
