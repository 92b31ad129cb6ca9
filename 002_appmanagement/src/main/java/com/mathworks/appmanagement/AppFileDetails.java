package com.mathworks.appmanagement;

/** The details of an app that its tooltip shows: its name, description and screenshot. */
public class AppFileDetails {
    private final AppMetadata fAppMetadata;
    private final boolean fShowScreenshot;

    public AppFileDetails(final AppMetadata appMetadata, final boolean showScreenshot) {
        fAppMetadata = appMetadata;
        fShowScreenshot = showScreenshot;
    }

    public AppFileDetailsPanelProvider getPanelProvider() {
        return new AppFileDetailsPanelProvider(fAppMetadata, fShowScreenshot);
    }
}
