package com.mathworks.mlwidgets.explorer.extensions.matlab;

/** What a host code file holds. */
public enum MFileType {
    SCRIPT("Script"),
    FUNCTION("Function"),
    CLASS("Class"),
    UNKNOWN("Unknown");

    private final String fDescription;

    MFileType(String description) {
        fDescription = description;
    }

    public String getDescription() {
        return fDescription;
    }
}
