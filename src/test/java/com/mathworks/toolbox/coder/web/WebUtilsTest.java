package com.mathworks.toolbox.coder.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

/** Query parameters appended to a connector URL reach the server with their values encoded once. */
class WebUtilsTest {

    @Test
    void appendsEachValueEncodedOnce() throws Exception {
        URL url = WebUtils.appendQueryParameters("http://127.0.0.1:8080/coder/index.html?a=1#top",
                                                 "name", "x&y", "file", "\u00e9 z");
        assertEquals("a=1&name=x%26y&file=%C3%A9+z", url.getQuery());
        assertEquals("/coder/index.html", url.getPath());
        assertEquals("top", url.getRef());
    }
}
