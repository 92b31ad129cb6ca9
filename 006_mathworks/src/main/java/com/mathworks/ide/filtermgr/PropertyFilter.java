package com.mathworks.ide.filtermgr;

import java.util.Vector;

/**
 * A named list of the properties of one class that the inspector shows; the other properties are
 * hidden while the filter is active.
 */
public class PropertyFilter {

    private String fClassName;
    private String fName;
    private Vector fEntries = new Vector();

    public PropertyFilter(String aClassName, String aName) {
        fClassName = aClassName;
        fName = aName;
    }

    public PropertyFilter(PropertyFilter aFilter) {
        this(aFilter.fClassName, aFilter.fName);
        fEntries.addAll(aFilter.fEntries);
    }

    public String getClassName() {
        return fClassName;
    }

    public String getName() {
        return fName;
    }

    public void setName(String aName) {
        fName = aName;
    }

    /** Adds a property name; a name already in the filter is not added twice. */
    public void add(String aPropertyName) {
        if (!fEntries.contains(aPropertyName))
            fEntries.addElement(aPropertyName);
    }

    public void remove(String aPropertyName) {
        fEntries.removeElement(aPropertyName);
    }

    public boolean contains(String aPropertyName) {
        return fEntries.contains(aPropertyName);
    }

    public String[] getEntries() {
        String[] entries = new String[fEntries.size()];
        fEntries.copyInto(entries);
        return entries;
    }
}
