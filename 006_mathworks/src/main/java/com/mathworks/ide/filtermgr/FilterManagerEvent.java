package com.mathworks.ide.filtermgr;

import java.util.EventObject;

/** A filter was added (0), removed (1), selected (2) or changed (3) in a FilterManager. */
public class FilterManagerEvent extends EventObject {

    private final int fType;
    private final PropertyFilter fFilter;

    public FilterManagerEvent(Object aSource, int aType, PropertyFilter aFilter) {
        super(aSource);
        fType = aType;
        fFilter = aFilter;
    }

    public int getEventType() {
        return fType;
    }

    public PropertyFilter getFilter() {
        return fFilter;
    }
}
