/*
 * Receives page-change notifications through an event that splits the URL at its first '#'. The
 * event-form default unpacks the event into the two-string form, which does nothing by default, so
 * an implementer overrides whichever form it needs.
 */
package com.mathworks.mlwidgets.html;

public interface PageChangedListener {
    /** Listeners written for the two-argument form get the page's title and location. */
    default void pageChanged(PageChangedEvent event) {
        pageChanged(event.getTitle(), event.getFullUrl());
    }

    default void pageChanged(String title, String url) {
    }

    class PageChangedEvent {
        private String iTitle;
        private String iBaseUrl;
        private String iTarget;
        private boolean iTargetOnly;

        PageChangedEvent(String title, String url, boolean targetOnly) {
            iTitle = title;
            // The url must be non-null. For example, "a.html#sec2" gives base "a.html" and target
            // "sec2"; "a.html#" gives an empty target; a url with no '#' gives a null target.
            // getFullUrl joins the parts back into the original string.
            int ix = url.indexOf('#');
            if (ix > -1) {
                iBaseUrl = url.substring(0, ix);
                iTarget = url.substring(ix+1);
            }
            else {
                iBaseUrl = url;
                iTarget = null;
            }

            iTargetOnly = targetOnly;
        }

        public String getTitle() {
            return iTitle;
        }

        public String getBaseUrl() {
            return iBaseUrl;
        }

        public String getTarget() {
            return iTarget;
        }

        public String getFullUrl() {
            return iTarget != null? iBaseUrl + "#" + iTarget : iBaseUrl;
        }

        public boolean isTargetOnlyChange() {
            return iTargetOnly;
        }
    }
}
