package com.mathworks.mlwidgets.html;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Text served to the browser under a URL of the streaming text protocol, keyed by the full URL
 * string (read by StreamingTextURLConnection).
 */
public final class StreamingTextCache {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<String, String>();

    private StreamingTextCache() {
    }

    public static void setStreamingText(String url, String text) {
        TEXTS.put(url, text);
    }

    public static String getStreamingText(String url) {
        return TEXTS.get(url);
    }
}
