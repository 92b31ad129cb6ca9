/*
 * Declares one method that hands over a list of any Component subtype.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import java.awt.Component;
import java.util.List;

public interface ToolbarContext {
    
    public void setStepComponents(List<? extends Component> list);
}
