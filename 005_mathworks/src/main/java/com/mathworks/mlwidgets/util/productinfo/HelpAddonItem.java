package com.mathworks.mlwidgets.util.productinfo;

/**
 * A help entry a product adds to the help browser: its label and its location.
 */
public class HelpAddonItem {
    private final String fLabel;
    private final String fLocation;

    public HelpAddonItem(String label, String location) {
        fLabel = label;
        fLocation = location;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getLocation() {
        return fLocation;
    }
}
