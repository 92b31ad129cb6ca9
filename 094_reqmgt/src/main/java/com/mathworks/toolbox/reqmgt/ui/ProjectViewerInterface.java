package com.mathworks.toolbox.reqmgt.ui;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * This interface provides access to the basic components of the 
 * ProjectViewer.
 */
public interface ProjectViewerInterface {
    /**
     * Gets the outline view inteface. This manages the text tree view.
     * @return outline view of the forest.
     */       
    public Tree getOutlineViewer();
    
    /**
     * Gets the property manager itme listener used for checkbox menu itemes.
     * @return ItemListener managing menu item events.
     */
    public ItemListener getPropertyManager();
    
    /**
     * Retreives a reference to an actions array object used by controller
     * objects. This array listing all actions handled by the controller.
     * @return and AbstrractAction array 
     */
    public AbstractAction[] getActions();
    
    /**
     * Provices access to the resource bundle of the Project Viewer.
     * @return resource bundle of the Project Viewer.
     */
    public ResourceBundle getResourceBundle();
    
    /**
     * Retrieves the actual UI component of the outline view.
     * @return UI component of the outline view. 
     */
    public Component getUIComponent();
}
