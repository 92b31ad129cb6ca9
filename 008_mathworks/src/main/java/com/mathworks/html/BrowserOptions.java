package com.mathworks.html;

/**
 * User-configurable options for the display of web pages and any subsequent processing.
 * Default behavior is to enable all options except for the MATLAB Colon Handler.
 */
public class BrowserOptions {

    /**
     * The context name defaults to empty, not null.
     */
    private String fContextName = "";

    /**
     * Zoom is on by default. MATLAB colon support below is off by default.
     */
    private boolean fZoom = true;

    private boolean fMatlabColonSupport = false;

    public String getContextName() {
        return fContextName;
    }

    public void setContextName(String contextName) {
        fContextName = contextName;
    }

    public boolean isZoomEnabled() {
        return fZoom;
    }

    public void setZoomEnabled(boolean zoom) {
        fZoom = zoom;
    }

    /**
     * Set whether this browser component supports the MATLAB Colon Handler.
     */
    public void setMatlabColonSupport(boolean matlabColonSupport) {
        fMatlabColonSupport = matlabColonSupport;
    }

    /**
     * @see #setMatlabColonSupport(boolean)
     */
    public boolean isMatlabColonSupport() {
        return fMatlabColonSupport;
    }

}
