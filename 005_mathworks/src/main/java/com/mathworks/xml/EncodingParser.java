package com.mathworks.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the encoding named in an XML declaration (&lt;?xml ... encoding="..."?&gt;) at the start
 * of a stream, without consuming it: the stream is marked and reset. Returns null when there is
 * no declaration or it names no encoding.
 */
class EncodingParser {
    private static final int LOOK_AHEAD = 256;
    private static final Pattern ENCODING =
            Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private EncodingParser() {
    }

    static String getEncoding(InputStream is) {
        if (!is.markSupported()) {
            return null;
        }
        byte[] head = new byte[LOOK_AHEAD];
        int n = 0;
        try {
            is.mark(LOOK_AHEAD);
            int read;
            while (n < LOOK_AHEAD && (read = is.read(head, n, LOOK_AHEAD - n)) > 0) {
                n += read;
            }
            is.reset();
        } catch (IOException e) {
            return null;
        }
        return parse(new String(head, 0, n, StandardCharsets.ISO_8859_1));
    }

    static String getEncoding(Reader reader) {
        if (!reader.markSupported()) {
            return null;
        }
        char[] head = new char[LOOK_AHEAD];
        int n = 0;
        try {
            reader.mark(LOOK_AHEAD);
            int read;
            while (n < LOOK_AHEAD && (read = reader.read(head, n, LOOK_AHEAD - n)) > 0) {
                n += read;
            }
            reader.reset();
        } catch (IOException e) {
            return null;
        }
        return parse(new String(head, 0, n));
    }

    private static String parse(String head) {
        Matcher m = ENCODING.matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
