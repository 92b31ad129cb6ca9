package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.SelectionPanel;

/**
 * This class directs the SelectionPanelBuilder to construct the SelectionPanel
 * This is the Constructor component of the Builder Pattern
 */
public class SelectionPanelConstructor 
{
    /* Member data -- reference to builder. Store to avoid passing as parameter */
    private SelectionPanelBuilder fSelectionPanelBuilder = null;

    /** Constructor */
    public SelectionPanelConstructor(final SelectionPanelBuilder panelBuilder)
    {
    	fSelectionPanelBuilder = panelBuilder;
    }
    
    /**
     * This method directs the builder object to construct the specific SelectionPanel variety
     */
    public void Construct()
    {
        Object chainRoot = null;

    	// Allow the builder object to build the selection panel by directing it in the needed steps
    	fSelectionPanelBuilder.buildControlSubpanel();
    	fSelectionPanelBuilder.buildNavigationSubpanel();
    	fSelectionPanelBuilder.buildFilterSubpanel();
    	
    	// The panel is read back only after all three build steps, so it already holds the
    	// control, navigation and filter subpanels when the command chain is set up.
    	SelectionPanel selectionPanel = fSelectionPanelBuilder.getSelectionPanel();
        
        // Establish the command chain and command center, per panel
        selectionPanel.setChainRoot(selectionPanel);
        // The panel is its own chain root, and the command center is created on that same panel
        // after the root is set.
        selectionPanel.setCommandCenter(new MWCommandCenter(selectionPanel));
    }

    /** Hide the default constructor */
    protected SelectionPanelConstructor() {}
}
