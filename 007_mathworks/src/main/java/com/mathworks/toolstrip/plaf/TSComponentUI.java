package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;

/**
 * The UI of a toolstrip control measures it for each layout mode.
 */
public interface TSComponentUI {
    int getPreferredWidth(TSComponent component, LayoutMode mode);
}
