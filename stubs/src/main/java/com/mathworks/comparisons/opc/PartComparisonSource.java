/*
 * Stand-in for the host comparison tool's package part to compare
 * (com.mathworks.comparisons.opc.PartComparisonSource): the part and the item that holds its
 * contents.
 */
package com.mathworks.comparisons.opc;

import com.mathworks.comparisons.source.ComparisonSource;

public class PartComparisonSource {
    private final Part fPart;
    private final ComparisonSource fSource;

    public PartComparisonSource(Part part, ComparisonSource source) {
        fPart = part;
        fSource = source;
    }

    public Part getPart() {
        return fPart;
    }

    public ComparisonSource getSource() {
        return fSource;
    }

    public String getID() {
        return fPart.getID();
    }

    /** The last segment of the part's path. */
    public String getName() {
        String path = fPart.getPath();
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public void dispose() {
        if (fSource != null) {
            fSource.dispose();
        }
    }

    @Override
    public String toString() {
        return fPart.toString();
    }
}
