package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.BlockFilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.BlockNavigationListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;

/**
 * This is the concrete factory class for the block variety of the SelectionWidgetFactory
 * Builds each of the widgets for the BlockSelectionPanel UI folder tree
 */
public class BlockSelectionWidgetFactory extends SelectionWidgetFactory
{
    // Member data
    private BlockNavigationListWidget   fBlockNavigationListWidget  = null;
    /**
     * These fields keep the widget from the latest create call. A second call builds a new widget
     * and replaces the reference.
     */
    private BlockFilterOptionWidget     fBlockFilterOptionWidget    = null;
        
    /**
     * Builds and returns an instance of NavigationListWidget, per equivalent variety
     * @return  an extension of NavigationListWidget
     */
    public NavigationListWidget createNavigationListWidget()
    {
    	// Create an instance, reference as needed
    	fBlockNavigationListWidget = new BlockNavigationListWidget();
        // Overrides the base method so the navigation subpanel gets the block variety of the list
        // widget.
        return fBlockNavigationListWidget;
    }

    /**
     * Builds and returns an instance of FilterOptionWidget, per equivalent variety
     * @return  an extension of FilterOptionWidget
     */
    public FilterOptionWidget createFilterOptionWidget()
    {
    	// Create an instance, reference as needed
    	fBlockFilterOptionWidget = new BlockFilterOptionWidget();
        // Same for the filter subpanel, which gets the block filter widget.
        return fBlockFilterOptionWidget;
    }
}
