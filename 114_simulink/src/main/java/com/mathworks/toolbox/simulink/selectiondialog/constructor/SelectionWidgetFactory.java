package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.DepthControlButtonGroup;
import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.LevelControlGroup;
import com.mathworks.toolbox.simulink.selectiondialog.MasksLinksControlButtonGroup;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.ViewDetailsControlButtonGroup;

/**
 * This abstract class is the SelectionWidgetFactory Builder's factory to create product components
 * This is the Abstract Factory component of an extension to the Builder Pattern
 * The base factory creates the common widgets; concrete factories create the variety-specific ones
 */
abstract public class SelectionWidgetFactory
{
    // Member data
    // Common or shared UI components as member data of the factory
    protected DepthControlButtonGroup            fDepthControlButtonGroup           = null;
    /**
     * Each create method below stores its result in one of these fields. A field is null until its
     * method is first called, then holds the most recently built widget.
     */
    protected ViewDetailsControlButtonGroup      fViewDetailsControlButtonGroup     = null;
    protected MasksLinksControlButtonGroup       fMmasksLinksControlButtonGroup     = null;
    protected LevelControlGroup                  fLevelControlGroup                 = null;

    /**
     * Builds and returns an instance of DepthControlButtonGroup
     * @return  an extension of  DepthControlButtonGroup
     */
    public DepthControlButtonGroup createDepthControlButtonGroup()
    {
        // Create an instance, reference as needed
    	fDepthControlButtonGroup = new DepthControlButtonGroup();
    	// Calling this again builds a fresh group and replaces the stored reference. The earlier
    	// group stays wherever it was added.
    	return fDepthControlButtonGroup;
    }

    /**
     * Builds and returns an instance of  ViewDetailsControlButtonGroup
     * @return  an extension of  ViewDetailsControlButtonGroup
     */
    public ViewDetailsControlButtonGroup createViewDetailsControlButtonGroup()
    {
        // Create an instance, reference as needed
    	fViewDetailsControlButtonGroup = new ViewDetailsControlButtonGroup();
    	return fViewDetailsControlButtonGroup;
    }
    
    /**
     * Builds and returns an instance of MasksLinksControlButtonGroup
     * @return  an extension of MasksLinksControlButtonGroup
     */
    public MasksLinksControlButtonGroup createMasksLinksControlButtonGroup()
    {
        // Create an instance, reference as needed
    	fMmasksLinksControlButtonGroup = new MasksLinksControlButtonGroup();
    	return fMmasksLinksControlButtonGroup;
    }
    
    /**
     * Builds and returns an instance of LevelControlGroup
     * @return  an extension of LevelControlGroup
     */
    public LevelControlGroup createLevelControlGroup()
    {
        // Create an instance, reference as needed
    	fLevelControlGroup = new LevelControlGroup();
    	return fLevelControlGroup;    }

    /**
     * Builds and returns an instance of NavigationListWidget, per equivalent variety
     * @return  an extension of NavigationListWidget
     */
    public NavigationListWidget createNavigationListWidget()
    {
        // The base version returns a plain widget and keeps no reference. The block and signal
        // factories override this to build and store their own variety.
        return new NavigationListWidget();
    }

    /**
     * Builds and returns an instance of FilterOptionWidget, per equivalent variety
     * @return  an extension of FilterOptionWidget
     */
    public FilterOptionWidget createFilterOptionWidget()
    {
        // As with the navigation list, the base filter widget is not stored; only the subclass
        // factories keep one.
        return new FilterOptionWidget();
    }

    /** Hide the default constructor */
    protected SelectionWidgetFactory() {}
}
