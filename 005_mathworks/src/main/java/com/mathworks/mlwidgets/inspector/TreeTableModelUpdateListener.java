package com.mathworks.mlwidgets.inspector;

import java.util.EventListener;

/** Told, on the event thread, that the property tree table's model has a new tree. */
public interface TreeTableModelUpdateListener extends EventListener {
    void treeTableUpdated();
}
