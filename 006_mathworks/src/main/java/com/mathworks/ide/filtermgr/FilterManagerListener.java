package com.mathworks.ide.filtermgr;

import java.util.EventListener;

/** Told of the changes to a FilterManager's filters. */
public interface FilterManagerListener extends EventListener {

    void filterAdded(FilterManagerEvent event);

    void filterRemoved(FilterManagerEvent event);

    void filterSelected(FilterManagerEvent event);

    void filterChanged(FilterManagerEvent event);
}
