package com.mathworks.mlwidgets.array;

/**
 * Wraps a description. toString and hashCode both come from that string.
 */
class ReadOnlyValue {
    private String fDescription;

    public ReadOnlyValue(String description) {
        this.fDescription = description;
    }

    public static ReadOnlyValue valueOf(String description) {
        return new ReadOnlyValue(description);
    }

    public boolean equals(Object obj) {
        return this.fDescription.equals(obj);
    }

    public int hashCode() {
        return this.fDescription.hashCode();
    }

    public String toString() {
        return this.fDescription;
    }
}
