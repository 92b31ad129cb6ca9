package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the HTML source of a page: a file path or a URL, its anchor ("#...") dropped.
 */
public final class HtmlSourceReader
{
    private HtmlSourceReader()
    {
    }

    /** The page's source, or null when it cannot be read. */
    public static String getSource(String location)
    {
        int anchor = location.indexOf('#');
        String page = anchor >= 0 ? location.substring(0, anchor) : location;
        try {
            File file = new File(page);
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            try (InputStream in = new URL(page).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
