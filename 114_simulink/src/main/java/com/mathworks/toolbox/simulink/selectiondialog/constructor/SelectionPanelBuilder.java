package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.simulink.selectiondialog.ControlSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.FilterSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.SelectionPanel;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * This abstract class encapsulates creation of the SelectionPanel UI objects
 * This is the Builder component of the Builder Pattern
 */
public abstract class SelectionPanelBuilder
{
    // Member data
    private SelectionWidgetFactory fSelectionWidgetFactory = null;
    /**
     * Set by the concrete builder's constructor. Every build method writes into it, so it must be
     * non-null before any build step runs.
     */
    protected SelectionPanel fSelectionPanel = null;

    /**
     * Constructor
     * @param   the WidgetFactory corresponding to the SelectionPanel variety
     */
    public SelectionPanelBuilder(final SelectionWidgetFactory selectionWidgetFactory)
    {
        // The factory decides which widget varieties the build steps produce. A null factory makes
        // each build step fail on its first create call.
        fSelectionWidgetFactory = selectionWidgetFactory;
    }
    
    /**
     * Returns the SelectionPanel
     * @return  a reference to the SelectionPanel
     */
    public SelectionPanel getSelectionPanel()
    {
    	return fSelectionPanel;
    }
    
    /**
     * Builds the common control subpanel
     */
    public void buildControlSubpanel()
    {
    	ControlSubpanel controlSubpanel = new ControlSubpanel(new BorderLayout());
    	// Insets are top, left, bottom, right: 5 pixels on every edge except the bottom.
    	controlSubpanel.setInsets( new Insets( 5, 5, 0, 5) );

    	// Build the controls button panel container and add the control button groups
        MWPanel buttonPanel = new StateBroadcastingCmdPanel(new FlowLayout());
         
        // FlowLayout places the groups left to right in add order, so this order is the on-screen
        // order: masks/links, view details, depth.
        buttonPanel.add(fSelectionWidgetFactory.createMasksLinksControlButtonGroup());
        buttonPanel.add(fSelectionWidgetFactory.createViewDetailsControlButtonGroup());
        buttonPanel.add(fSelectionWidgetFactory.createDepthControlButtonGroup());

        // BorderLayout gives the button panel the east edge at its preferred width and lets the
        // level control group fill the remaining center.
        controlSubpanel.add(buttonPanel, BorderLayout.EAST);
        controlSubpanel.add(fSelectionWidgetFactory.createLevelControlGroup(), BorderLayout.CENTER);
        
        // Save the controlSubpanel to the selection panel
        fSelectionPanel.setControlSubpanel(controlSubpanel);
    }

    /**
     * Builds the common navigation panel
     */
    public void buildNavigationSubpanel()
    {
        NavigationSubpanel navigationSubpanel = new NavigationSubpanel(new BorderLayout());
        // Unlike the control subpanel, there is no top margin, only 5 pixels left and right.
        navigationSubpanel.setInsets(new Insets(0, 5, 0, 5));
         
        // Add the navigation List Widget to the navigation sub panel
        navigationSubpanel.add(fSelectionWidgetFactory.createNavigationListWidget(),
                          BorderLayout.CENTER);
        
        // Save the navigationSubpanel to the selection panel
        fSelectionPanel.setNavigationSubpanel(navigationSubpanel);
    }
    
    /**
     * Builds the common filter panel
     */
    public void buildFilterSubpanel()
    {
        FilterSubpanel filterSubpanel = new FilterSubpanel(new BorderLayout());
        filterSubpanel.setInsets(new Insets(0, 5, 0, 5));
         
        // Add the filter option widget to the filter sub panel
        filterSubpanel.add(fSelectionWidgetFactory.createFilterOptionWidget(),
                          BorderLayout.CENTER);
        
        // Save the filterSubpanel to the selection panel
        fSelectionPanel.setFilterSubpanel(filterSubpanel);
    }

    /** Hide the default constructor */
    protected SelectionPanelBuilder() {}
}
