package com.mathworks.html;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving a page: with images the page's images are copied beside the file and its references
 * point at the copies; without, the saved page gets a base tag pointing at its source. The
 * charset the page declares is the one it is written in.
 */
class HtmlFileWriterTest {

    @Test
    void savesPageWithOrWithoutItsImages(@TempDir Path dir) throws Exception {
        Path site = Files.createDirectories(dir.resolve("site"));
        byte[] image = {1, 2, 3, 4};
        Files.write(site.resolve("logo.png"), image);
        String url = site.resolve("page.html").toUri().toURL().toString();
        String html = "<html><head><meta charset=\"ISO-8859-1\"></head><body>caf\u00e9<img src=\"logo.png\"></body></html>";

        File withImages = dir.resolve("saved.html").toFile();
        new HtmlFileWriter(withImages, html, url, true).saveFile();
        String saved = new String(Files.readAllBytes(withImages.toPath()), StandardCharsets.ISO_8859_1);
        assertEquals(html.replace("logo.png", "saved_files/logo.png"), saved);
        assertArrayEquals(image, Files.readAllBytes(dir.resolve("saved_files/logo.png")));

        File plain = dir.resolve("plain.html").toFile();
        new HtmlFileWriter(plain, html, url, false).saveFile();
        assertEquals(html.replace("<head>", "<head><base href=\"" + url + "\">"),
                new String(Files.readAllBytes(plain.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    void savedPageKeepsTwoImagesThatShareAFileName(@TempDir Path dir) throws Exception {
        Path site = Files.createDirectories(dir.resolve("site"));
        Files.write(Files.createDirectories(site.resolve("a")).resolve("logo.png"), new byte[] {1});
        Files.write(Files.createDirectories(site.resolve("b")).resolve("logo.png"), new byte[] {2});
        String url = site.resolve("page.html").toUri().toURL().toString();
        File saved = dir.resolve("saved.html").toFile();
        new HtmlFileWriter(saved, "<html><body><img src=\"a/logo.png\"><img src=\"b/logo.png\"></body></html>", url, true).saveFile();

        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(src.find());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(shownImage(saved, src.group(1))));
        assertTrue(src.find());
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(shownImage(saved, src.group(1))));
    }

    @Test
    void savedPageShowsAnImageWhoseNameHasASpace(@TempDir Path dir) throws Exception {
        Path site = Files.createDirectories(dir.resolve("site"));
        byte[] image = {5, 6, 7};
        Files.write(site.resolve("my logo.png"), image);
        String url = site.resolve("page.html").toUri().toURL().toString();
        File saved = dir.resolve("saved.html").toFile();
        new HtmlFileWriter(saved, "<html><body><img src=\"my%20logo.png\"></body></html>", url, true).saveFile();

        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(src.find());
        assertArrayEquals(image, Files.readAllBytes(shownImage(saved, src.group(1))));
    }

    /** The file a browser opens for an image reference of the saved page. */
    private static Path shownImage(File savedPage, String reference) throws Exception {
        return Paths.get(new URL(savedPage.toURI().toURL(), reference).toURI());
    }
}
