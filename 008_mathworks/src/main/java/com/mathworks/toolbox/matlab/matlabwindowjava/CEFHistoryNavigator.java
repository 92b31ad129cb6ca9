package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.Url;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * History navigator.
 */
class CEFHistoryNavigator implements BrowserHistoryNavigator {
    private final LightweightCEFBrowser flightweightCEFBrowser;

    /**
     * Creates a history navigator for the given browser.
     * @param browser the browser to navigate
     */
    CEFHistoryNavigator(LightweightCEFBrowser browser) {
        flightweightCEFBrowser = browser;
    }

    /**
     * Get the current URL.
     * @return URL
     */
    public Url getCurrentLocation() {
        if (flightweightCEFBrowser.getCefBrowser() != null) {
            return Url.parseSilently(flightweightCEFBrowser.getCefBrowser().getURL());
        }
        // Null when no CEF browser exists yet.
        return null;
    }

    /**
     * Set the HTML text for CEFBrowser.
     * @param html
     */
    public void setHtmlText(String html) {
        // The HTML is shown by writing it to a temporary file and loading that file's URL. Each
        // call leaves a file behind until the JVM exits.
        try {

            // Create a temporary file.
            File tempFile = File.createTempFile("text", ".html");
            tempFile.deleteOnExit();

            Path file = Paths.get(tempFile.toURI());

            // A write failure returns without loading anything. Only a failure to create the file
            // produces the error page below.
            try {
                BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);

                // write the html text to the file.
                writer.write(html);

                // Close the writer.
                writer.close();
            } catch (IOException e) {
                // Do nothing.
                return;
            }

            // Load the text file in the browser.
            flightweightCEFBrowser.load(tempFile.toURI().toString());
        } catch (IOException e) {

            String eMsg = new String("Unable to create temporary file: " + e.getLocalizedMessage());

            // Error message to be encoded into a query for an internal error page.
            String query = "-1" + '&' + eMsg;
            String loadStr = null;
            try {
                // The multi-argument URI constructor percent-encodes the query, so a space in the
                // message becomes %20.
                loadStr = (new URI("error", null, "localhost", -1,
                        "/errorPage", query, null)).toString();
            } catch (URISyntaxException ex) {
                // As a fallback, load an error page with a static "Unable to load specified text" message.
                loadStr = new String("error://localhost/errorPage?-1&Unable%20to%20load%20specified%20text.");
            }
            // Either the encoded error URI or the fixed fallback string is loaded here.
            flightweightCEFBrowser.load(loadStr);
        }
    }

    /**
     * BrowserHistoryNavigator interface method to check back button state for
     * the history.
     * @return true if the browser can go back and the last navigation was not a reload.
     */
    public boolean canGoBack() {
        if (flightweightCEFBrowser.getCefBrowser() != null && flightweightCEFBrowser.getRequestHandler() != null) {
            // Back stays disabled right after a reload, even when history has entries. It is also
            // false without a browser or request handler.
            return flightweightCEFBrowser.getCefBrowser().canGoBack() && !flightweightCEFBrowser
                    .getRequestHandler().wasReload();
        }

        return false;
    }

    /**
     * BrowserHistoryNavigator interface method to go to the previous location in history.
     */
    public void goBack() {
        // Navigation calls do nothing when there is no CEF browser.
        if (flightweightCEFBrowser.getCefBrowser() != null) {
            flightweightCEFBrowser.getCefBrowser().goBack();
        }
    }

    /**
     * Check forward button state for the history.
     *
     * @return true if the browser can go forward, false if it can't or there is no browser.
     */
    public boolean canGoForward() {
        if (flightweightCEFBrowser.getCefBrowser() != null) {
            return flightweightCEFBrowser.getCefBrowser().canGoForward();
        }

        return false;
    }

    /**
     * BrowserHistoryNavigator interface method to go to the next location in history.
     */
    public void goForward() {
        if (flightweightCEFBrowser.getCefBrowser() != null) {
            flightweightCEFBrowser.getCefBrowser().goForward();
        }
    }

    /**
     * Reloads the currently loaded browser content.
     */
    public void reload() {
        if (flightweightCEFBrowser.getCefBrowser() != null) {
            flightweightCEFBrowser.getCefBrowser().reload();
        }
    }
}
