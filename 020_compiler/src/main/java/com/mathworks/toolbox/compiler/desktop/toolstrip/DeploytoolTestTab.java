package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolstrip.DefaultToolstripTab;

/**
 * Base for a toolstrip tab that can be switched between authoring and testing. Subclasses build
 * their contents in initializeToolstrip and change behavior in setTestingMode.
 */
public abstract class DeploytoolTestTab extends DefaultToolstripTab { 
    /**
     * Create a new toolstrip tab.
     * 
     * @param tabId non-localized ID for this tab
     * @param title localized title
     */
    public DeploytoolTestTab(final String tabId, final String title) {
        super(tabId, title);
    }
    
    /**
    * Initialize this tab using the given builder.
    * 
    * @param toolstripBuilder Builder supplying the contents of this tab.
    * @param config Configuration being edited.
    */
    public abstract void initializeToolstrip(TestTabBuilder toolstripBuilder, Configuration config);
    
    /**
    * A way to tell this tab that it will now be used only for testing, rather than only for
    * authoring.
    */
    public abstract void setTestingMode(boolean inTestingMode);
}
