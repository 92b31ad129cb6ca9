package com.mathworks.toolbox.matlab.guide.lowidgets;

/**
 * SubpanelOwner defines requirements for components that contain subpanels that
 * can be selected among.  Listeners can be registered for changes of the
 * selected subpanel.
 */
public interface SubpanelOwner {
    public int          getSubpanelCount ( );
    /**
     * Returns the selected subpanel. Registered listeners are told when it changes.
     */
    public int          getSubpanelIndex ( );
    public LOTabLayer   getSubpanel ( int index );
    public void         changePanelName ( int index, String name );
    
    public void         addSubpanelListener ( SubpanelListener    listener );
    public void         removeSubpanelListener ( SubpanelListener listener );
}
