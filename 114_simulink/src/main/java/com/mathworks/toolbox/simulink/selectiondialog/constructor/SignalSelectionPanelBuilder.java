package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.SignalSelectionPanel;

/**
 * This is the concrete product class created in the SelectionPanelBuilder - Builder Pattern
 * Initializes and contains references to the SignalSelectionPanel UI graph roots
 */
public final class SignalSelectionPanelBuilder extends SelectionPanelBuilder
{
    /**
     * Constructor
     */
    public SignalSelectionPanelBuilder (final SelectionWidgetFactory factory)
    {
    	// The factory reaches the base class first, because the build steps later pull every
    	// widget from it.
    	super(factory);
    	
        // Build the Builder Product class
        fSelectionPanel = new SignalSelectionPanel();
    }

    /**
     * Return Product class
     */
    public SignalSelectionPanel getSignalSelectionPanel()
    {
    	// The cast holds because the public constructor stores a SignalSelectionPanel.
    	return (SignalSelectionPanel) fSelectionPanel;
    }

    /** Hide the default constructor */
    private SignalSelectionPanelBuilder() {}
}
