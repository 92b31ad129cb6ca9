package com.mathworks.html;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a saved page's relative references pointing at their source: adds a base tag with the
 * page's URL, unless the page has one.
 */
public class BaseTagResourceHandler implements ResourceReferenceHandler {
    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);

    @Override
    public String handleReferences(String htmlText, String srcUrl) {
        if (srcUrl == null || htmlText.toLowerCase(Locale.ENGLISH).contains("<base ")) {
            return htmlText;
        }
        String base = "<base href=\"" + srcUrl + "\">";
        Matcher head = HEAD.matcher(htmlText);
        if (head.find()) {
            return htmlText.substring(0, head.end()) + base + htmlText.substring(head.end());
        }
        return base + htmlText;
    }
}
