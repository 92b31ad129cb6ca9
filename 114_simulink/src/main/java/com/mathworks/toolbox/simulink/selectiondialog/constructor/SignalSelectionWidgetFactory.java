package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.SignalFilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.SignalNavigationListWidget;

/**
 * This is the concrete factory class for the signal variety of the SelectionWidgetFactory
 * Builds each of the widgets for the SignalSelectionPanel UI folder tree
 */
public class SignalSelectionWidgetFactory extends SelectionWidgetFactory
{
    // Member data
    private SignalNavigationListWidget  fSignalNavigationListWidget = null;
    /**
     * Each field keeps the widget from the latest create call. Calling again replaces it with a
     * new one.
     */
    private SignalFilterOptionWidget    fSignalFilterOptionWidget   = null;
        
    /**
     * Builds and returns an instance of NavigationListWidget, per equivalent variety
     * @return  an extension of NavigationListWidget
     */
    public NavigationListWidget createNavigationListWidget()
    {
    	// Create an instance, reference as needed
    	fSignalNavigationListWidget = new SignalNavigationListWidget();
        // Overrides the base method so the navigation subpanel built by SelectionPanelBuilder
        // holds the signal variety.
        return fSignalNavigationListWidget;
    }

    /**
     * Builds and returns an instance of FilterOptionWidget, per equivalent variety
     * @return  an extension of FilterOptionWidget
     */
    public FilterOptionWidget createFilterOptionWidget()
    {
    	// Create an instance, reference as needed
    	fSignalFilterOptionWidget = new SignalFilterOptionWidget();
        // Same for the filter subpanel, which gets the signal filter widget.
        return fSignalFilterOptionWidget;
    }
}
