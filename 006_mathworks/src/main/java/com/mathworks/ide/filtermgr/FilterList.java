package com.mathworks.ide.filtermgr;

import java.util.Vector;

/**
 * The filters of one class, in the order they were added, and which of them is active (-1: none,
 * all properties are shown).
 */
class FilterList {

    private Vector fFilters = new Vector();
    private int fActive = -1;

    PropertyFilter[] getFilters() {
        PropertyFilter[] filters = new PropertyFilter[fFilters.size()];
        fFilters.copyInto(filters);
        return filters;
    }

    int getFilterIndex(PropertyFilter aFilter) {
        for (int i = 0; i < fFilters.size(); i++)
            if (((PropertyFilter) fFilters.elementAt(i)).getName().equals(aFilter.getName()))
                return i;
        return -1;
    }

    PropertyFilter getFilter(int anIndex) {
        return anIndex >= 0 && anIndex < fFilters.size() ? (PropertyFilter) fFilters.elementAt(anIndex) : null;
    }

    PropertyFilter getActiveFilter() {
        return getFilter(fActive);
    }

    int getActiveFilterIndex() {
        return fActive;
    }

    void setActiveFilter(int anIndex) {
        fActive = anIndex;
    }

    void addFilter(PropertyFilter aFilter) {
        fFilters.addElement(aFilter);
    }

    /** Replaces the filter at the index; an index past the end adds it. */
    void setFilterAt(PropertyFilter aFilter, int anIndex) {
        if (anIndex >= 0 && anIndex < fFilters.size())
            fFilters.setElementAt(aFilter, anIndex);
        else
            fFilters.addElement(aFilter);
    }

    /** The active filter stays the same one; removing it shows all properties again. */
    void removeFilter(int anIndex) {
        fFilters.removeElementAt(anIndex);
        if (fActive == anIndex)
            fActive = -1;
        else if (fActive > anIndex)
            fActive--;
    }
}
