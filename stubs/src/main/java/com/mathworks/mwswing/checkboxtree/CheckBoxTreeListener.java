// Stands in for the host's check-box tree listener (com.mathworks.mwswing.checkboxtree; a copy
// sits in 005_mathworks, which is not built here).
package com.mathworks.mwswing.checkboxtree;

import java.util.Set;

public interface CheckBoxTreeListener {

    /**
     * @param changeSet the Selectable nodes whose state a click has just changed
     */
    void itemsChanged(Set changeSet);
}
