/*
 * Stand-in for the host comparison tool's part of a package (zip) file
 * (com.mathworks.comparisons.opc.Part): its ID, its path in the package and its parent's path.
 */
package com.mathworks.comparisons.opc;

public final class Part {
    private final String fID;
    private final String fPath;
    private final String fParent;

    Part(String id, String path, String parent) {
        fID = id;
        fPath = path;
        fParent = parent;
    }

    public String getID() {
        return fID;
    }

    public String getPath() {
        return fPath;
    }

    public String getParent() {
        return fParent;
    }

    @Override
    public String toString() {
        return fPath;
    }
}
