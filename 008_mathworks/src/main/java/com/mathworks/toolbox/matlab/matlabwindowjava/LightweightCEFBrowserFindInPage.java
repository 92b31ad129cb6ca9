/*
 * Runs find-in-page on the CEF browser. A null or empty search string stops finding and clears the
 * selection; otherwise a search starts with direction and case taken from the FindOption set.
 * While no CefBrowser exists nothing happens and the listener is never called.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;

import java.util.Collection;

import javax.swing.SwingUtilities;

class LightweightCEFBrowserFindInPage implements HtmlFindInPage {
    private final LightweightCEFBrowser fLightweightCEFBrowser;

    LightweightCEFBrowserFindInPage(LightweightCEFBrowser cefBrowser) {
        fLightweightCEFBrowser = cefBrowser;
    }

    /**
     * See HtmlFindInPage for documentation on this method.
     */
    @Override
    public void find(final String searchString, final Collection<FindOption> findOptions, final HtmlDataListener<Boolean> successListener) {
        if (fLightweightCEFBrowser.getCefBrowser() != null) {
            // If the searchString is null or empty, stop finding and clear the selection.
            if (searchString == null || searchString.isEmpty()) {
                fLightweightCEFBrowser.getCefBrowser().stopFinding(true);
            }
            else {
                // findOptions must be non-null here; the forward argument is the negation of
                // SEARCH_BACKWARDS.
                fLightweightCEFBrowser.getCefBrowser().find(1, searchString, !findOptions.contains(FindOption.SEARCH_BACKWARDS), findOptions.contains(FindOption.MATCH_CASE), false);
                // The listener gets true on the EDT once the search is issued, without waiting for
                // a match result.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        successListener.dataRetrieved(true);
                    }
                });
            }
        }
    }
}
