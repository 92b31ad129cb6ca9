package com.mathworks.toolbox.distcomp.sysadmin.navigation;

/**
 * Returned when attempting to navigate to a particular location. Contains a
 * message describing why the validation of the location fails, and an
 * alternate location to choose to fix the problem.
 */
public class BrowseVeto {

    private final String fMessage;
    /**
     * NavigationManager compares this with the current location by identity to choose between a
     * plain warning and a go-to dialog.
     */
    private final BrowseLocation fAlternateLocation;

    public BrowseVeto(final String message, final BrowseLocation alternateLocation) {
        fMessage = message;
        fAlternateLocation = alternateLocation;
    }

    public BrowseLocation getAlternateLocation() {
        return fAlternateLocation;
    }

    public String getMessage() {
        return fMessage;
    }

    public String toString() {
        return getMessage();
    }
}
