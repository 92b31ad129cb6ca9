/*
 * Stand-in for the host comparison tool's builder of a package part
 * (com.mathworks.comparisons.opc.PartBuilder).
 */
package com.mathworks.comparisons.opc;

public class PartBuilder {
    private String fID;
    private String fPath;
    private String fParent;

    public PartBuilder setID(String id) {
        fID = id;
        return this;
    }

    public PartBuilder setPath(String path) {
        fPath = path;
        return this;
    }

    public PartBuilder setParent(String parent) {
        fParent = parent;
        return this;
    }

    public Part build() {
        return new Part(fID, fPath, fParent);
    }
}
