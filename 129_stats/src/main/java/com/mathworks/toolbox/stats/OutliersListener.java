package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Listens for changes in an exclusion rule, and for rules being added, renamed or deleted.
 */
public interface OutliersListener {

    void outliersStateChanged(UDDObject outlier, int state, String oldName, String newName);
}
