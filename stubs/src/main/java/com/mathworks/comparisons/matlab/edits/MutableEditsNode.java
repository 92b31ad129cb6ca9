/*
 * Stand-in for the host comparison tool's edits node whose parent and partner are set after it
 * is made (com.mathworks.comparisons.matlab.edits.MutableEditsNode).
 */
package com.mathworks.comparisons.matlab.edits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutableEditsNode implements EditsNode {
    private final boolean fEdited;
    private final String fName;
    private final List<EditsParameter> fParameters;
    private EditsNode fParent;
    private EditsNode fPartner;

    public MutableEditsNode(boolean edited, String name, List<EditsParameter> parameters) {
        fEdited = edited;
        fName = name;
        fParameters = Collections.unmodifiableList(new ArrayList<>(parameters));
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public boolean isEdited() {
        return fEdited;
    }

    @Override
    public List<EditsParameter> getParameters() {
        return fParameters;
    }

    @Override
    public EditsNode getParent() {
        return fParent;
    }

    public void setParent(EditsNode parent) {
        fParent = parent;
    }

    @Override
    public EditsNode getPartner() {
        return fPartner;
    }

    public void setPartner(EditsNode partner) {
        fPartner = partner;
    }

    @Override
    public String toString() {
        return fName + (fEdited ? " (edited)" : "");
    }
}
