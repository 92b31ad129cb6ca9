package com.mathworks.html;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Percent-encoding of the parts of a URL (UTF-8): what a base (a path, a command) and a whole URL
 * may not hold as they are, and the way back.
 */
final class EncodingUtils {

    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");
    /** Never legal in a URL: controls, space, non-ASCII and these. */
    private static final String ILLEGAL = "\"<>\\^`{|}";
    /** In a base, these would start the query or the target, or be read as an escape. */
    private static final String BASE_DELIMITERS = "%?#";
    /** In a command, these would also be read as parameter syntax. */
    private static final String COMMAND_DELIMITERS = "&=+";

    private EncodingUtils() {
    }

    static boolean needsDecoding(final String text) {
        return ENCODED.matcher(text).find();
    }

    static boolean needsEncoding(final String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isIllegal(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The URL with what is never legal in one encoded; its delimiters stay. */
    static String encodeUrl(final String url) {
        return encode(url, "");
    }

    static String encodeBaseUrl(final String base) {
        return encodeBaseUrl(base, false);
    }

    /** The base with its delimiters encoded too; for a command also "&", "=" and "+". */
    static String encodeBaseUrl(final String base, final boolean command) {
        return encode(base, command ? BASE_DELIMITERS + COMMAND_DELIMITERS : BASE_DELIMITERS);
    }

    static String decodeUrl(final String url) {
        return decode(url);
    }

    static String decodeBaseUrl(final String base) {
        return decode(base);
    }

    private static boolean isIllegal(final char c) {
        return c <= ' ' || c >= 0x7f || ILLEGAL.indexOf(c) >= 0;
    }

    private static String encode(final String text, final String alsoEncoded) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isIllegal(c) || alsoEncoded.indexOf(c) >= 0) {
                int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
                for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    result.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static String decode(final String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && ENCODED.matcher(text.substring(i, i + 3)).matches()) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                if (bytes.size() > 0) {
                    result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    bytes.reset();
                }
                result.append(c);
            }
        }
        if (bytes.size() > 0) {
            result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        return result.toString();
    }
}
