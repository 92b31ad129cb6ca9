package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.BlockSelectionPanel;

/**
 * This is the concrete product class created in the SelectionPanelBuilder - Builder Pattern
 * Initializes and contains references to the BlockSelectionPanel UI graph roots
 */
public final class BlockSelectionPanelBuilder extends SelectionPanelBuilder
{
    /**
     * Constructor
     */
    public BlockSelectionPanelBuilder (final SelectionWidgetFactory factory)
    {
    	// The factory goes to the base class first, because every build step later takes its
    	// widgets from it.
    	super(factory);

        // Build the Builder Product class
        fSelectionPanel = new BlockSelectionPanel();
    }
    
    /**
     * Return Product class
     */
    public BlockSelectionPanel getBlockSelectionPanel()
    {
    	// The cast holds because the public constructor stores a BlockSelectionPanel in
    	// fSelectionPanel.
    	return (BlockSelectionPanel) fSelectionPanel;
    }

    /** Hide the default constructor */
    private BlockSelectionPanelBuilder() {}
}
