/*
 * Callback that receives an IDPChangeEvent of any old-value type.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.EventListener;

public interface IDPChangeListener extends EventListener {
    void stateChanged(IDPChangeEvent<?> ce);
}
