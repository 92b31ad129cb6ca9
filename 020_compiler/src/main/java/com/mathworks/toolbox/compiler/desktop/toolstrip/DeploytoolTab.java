package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.toolstrip.DefaultToolstripTab;

/**
 * Compiler-specific tab, with any additional style requirements.
 */
public abstract class DeploytoolTab extends DefaultToolstripTab 
{
    
    /**
     * The id and title go to the toolstrip tab unchanged; callers strip any mnemonic marker from
     * the title themselves.
     */
    public DeploytoolTab(String id, String title){
        super(id, title);
    }

    /**
     * Intializes the tab with the builder
     * @param tabBuilder the builder
     */
    public abstract void initializeToolstrip(DeploytoolClientBuilder tabBuilder);
    
    /**
     * Update the status of some of the elements in the tab.
     */
    public abstract void updateActivatableSections();

    /**
     * Enables or disables all elements of this tab.
     * @param en true to enable the elements
     */
    public abstract void enableTab(boolean en);
    


}
