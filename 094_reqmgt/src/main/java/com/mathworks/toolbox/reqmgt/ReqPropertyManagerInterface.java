package com.mathworks.toolbox.reqmgt;

import java.awt.Component;
import java.awt.event.ItemListener;

/**
 * Interface Description
 * Mappings for managing the different types of modes available in Requirements Browser.
 * This class maintains the CardLayout states displayed by the PropertyManager to the
 * User depending on user selection, event, etc.
 */
public interface ReqPropertyManagerInterface {
    /**
     * These are the CardLayout keys. show() ignores any other string, and getPropertyViewer
     * returns null for one.
     */
    public static final String BLANK = "BLANK";
    public static final String LIST = "LIST";

    /**retrieves the panel used to display property information
     * @param name of the flag used to indicate case.
     */
    public ItemListener getPropertyViewer(String name);

    /**sets the panel used to display requirement information - either BLANK or LIST
     * @param name of the flag used to indicate case.
     */
    public void show(String name);

    /** gets the parent UI component.
     */
    public Component getUIComponent();
}
