package com.mathworks.toolbox.matlab.guide.lowidgets;

import java.util.EventListener;

/**
 * Define a standard listener class for subpanel events
 */
    
public interface SubpanelListener extends EventListener {
    /**
     * Called when an owner's selected subpanel changes.
     */
    public void     subpanelIndexChanged ( SubpanelEvent e );
    
}
