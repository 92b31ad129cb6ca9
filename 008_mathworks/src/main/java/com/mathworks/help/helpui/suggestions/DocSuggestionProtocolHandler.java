/*
 * Answers "docsuggestion" protocol requests from an embedded HTML view. A worker thread reads the
 * search text, getRequest splits off an optional command prefix and decodes the rest,
 * SuggestionRequestBuilder picks the request, and the request's JavaScript callback runs in the
 * shared HtmlComponent. setWaitForCompletion decides whether the caller blocks on that thread.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocSuggestionProtocolHandler extends CustomProtocolRequestHandler {
    private static final Pattern SUGGESTION_COMMAND_PATTERN = Pattern.compile("^(\\w+\\|)?(.*)");

    private final HtmlComponent fHtmlComponent;
    private final DocConfig<FileUrl> fDocConfig;
    private boolean fWaitForCompletion = false;

    public DocSuggestionProtocolHandler(HtmlComponent htmlComponent, DocConfig<FileUrl> config) {
        super("docsuggestion", new String[0]);
        fHtmlComponent = htmlComponent;
        fDocConfig = config;
    }

    public void setWaitForCompletion(boolean wait) {
        fWaitForCompletion = wait;
    }

    protected void handleMatchedRequest(BrowserRequest browserRequest, final CustomProtocolUrl url) {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    // The "q" parameter wins over the URL's command part.
                    String searchText = url.getParameterValue("q");
                    if (searchText == null) {
                        searchText = url.getCommand();
                    }

                    SuggestionRequest request = getRequest(searchText);
                    fHtmlComponent.executeScript(request.getJavaScriptCallback());
                }
                catch (Exception e) {
                }
            }
        };

        Thread thread = new Thread(task);
        thread.start();

        if (fWaitForCompletion) {
            try {
                // Waits at most 5000 ms; after a timeout the worker keeps running and may still
                // run its script later.
                thread.join(5000);
            }
            catch (Exception e) {
            }
        }
    }

    public SuggestionRequest getRequest(String searchText) throws IOException {
        // "word|plo" gives group 1 "word|" and group 2 "plo"; plain "plo" gives null and "plo",
        // which the builder turns into a full request.
        Matcher m = SUGGESTION_COMMAND_PATTERN.matcher(searchText);
        if (m.find()) {
            String command = m.group(1);
            // Decoding comes after the split, so an encoded "%7C" in the text never acts as the
            // command separator.
            String text = URLDecoder.decode(m.group(2), "UTF8");
            return SuggestionRequestBuilder.getRequest(fDocConfig, command, text);
        }

        return null;
    }
}
