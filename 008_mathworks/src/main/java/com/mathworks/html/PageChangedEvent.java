package com.mathworks.html;

/**
 * A browser shows another page: its title, and the locations before and after.
 */
public class PageChangedEvent {
    private final String fTitle;
    private final Url fOldUrl;
    private final Url fNewUrl;

    public PageChangedEvent(String title, Url newUrl, Url oldUrl) {
        fTitle = title;
        fOldUrl = oldUrl;
        fNewUrl = newUrl;
    }

    public String getTitle() {
        return fTitle;
    }

    public Url getOldUrl() {
        return fOldUrl;
    }

    public Url getNewUrl() {
        return fNewUrl;
    }
}
