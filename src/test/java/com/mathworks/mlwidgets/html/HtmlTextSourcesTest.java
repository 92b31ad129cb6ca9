package com.mathworks.mlwidgets.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/**
 * Text handed to the browser under the streaming text protocol: a URL opened through the
 * project's handler reads the text kept for it, and reads empty when none is kept.
 */
class HtmlTextSourcesTest {

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), Charset.defaultCharset());
        }
    }

    @Test
    void streamingTextUrlServesItsCachedText() throws Exception {
        StreamingTextURLStreamHandler handler = new StreamingTextURLStreamHandler();
        URL page = new URL(null, "text://page1.html", handler);
        StreamingTextCache.setStreamingText(page.toString(), "<html><body>hi</body></html>");
        assertEquals("<html><body>hi</body></html>", read(page));
        assertEquals("", read(new URL(null, "text://other.html", handler)));
    }
}
