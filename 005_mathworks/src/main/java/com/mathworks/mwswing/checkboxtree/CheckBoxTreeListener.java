/*
 * Receives the set of nodes whose selection state changed together.
 */
package com.mathworks.mwswing.checkboxtree;

import java.util.EventListener;
import java.util.Set;

public interface CheckBoxTreeListener extends EventListener {

    void itemsChanged(Set items);
    
}
