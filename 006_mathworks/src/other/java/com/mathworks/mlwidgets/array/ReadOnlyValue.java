/*
 * Wraps a description string whose equality and hash both come from that string, so a value also
 * equals a plain String with the same text.
 */
package com.mathworks.mlwidgets.array;

class ReadOnlyValue {
    private String fDescription;

    public ReadOnlyValue(String description) {
        this.fDescription = description;
    }

    public static ReadOnlyValue valueOf(String description) {
        return new ReadOnlyValue(description);
    }

    public boolean equals(Object obj) {
        if (obj instanceof ReadOnlyValue) {
            return this.fDescription.equals(((ReadOnlyValue) obj).fDescription);
        }
        return this.fDescription.equals(obj);
    }

    public int hashCode() {
        return this.fDescription.hashCode();
    }

    public String toString() {
        return this.fDescription;
    }
}
