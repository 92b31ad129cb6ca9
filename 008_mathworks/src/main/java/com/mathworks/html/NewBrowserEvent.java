package com.mathworks.html;

/**
 * A page asks for a new browser: the location to show there, the kind of browser and of request.
 */
public class NewBrowserEvent {

    /** The kind of browser asked for. */
    public enum NewBrowserType {
        POPUP_WINDOW
    }

    /** What the new browser is asked for. */
    public enum RequestType {
        PAGE_REQUEST
    }

    private final Url fUrl;
    private final NewBrowserType fBrowserType;
    private final RequestType fRequestType;
    private final boolean fUserInitiated;

    public NewBrowserEvent(Url url, NewBrowserType browserType, RequestType requestType, boolean userInitiated) {
        fUrl = url;
        fBrowserType = browserType;
        fRequestType = requestType;
        fUserInitiated = userInitiated;
    }

    public Url getUrl() {
        return fUrl;
    }

    public NewBrowserType getBrowserType() {
        return fBrowserType;
    }

    public RequestType getRequestType() {
        return fRequestType;
    }

    /** A popup window the page asks for is shown in front. */
    public boolean isSelectBrowser() {
        return fBrowserType == NewBrowserType.POPUP_WINDOW;
    }

    public boolean isUserInitiated() {
        return fUserInitiated;
    }
}
