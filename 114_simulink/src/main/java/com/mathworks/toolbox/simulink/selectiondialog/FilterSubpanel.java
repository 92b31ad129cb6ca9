package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

/**
 * <p><code>FilterSubpanel</code> contains the actual widget that the user is going
 * to use to perform the target filtering.</p>
 * 
 *
 */
public class FilterSubpanel extends StateBroadcastingCmdPanel
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    public FilterSubpanel()
    {
        // Leaves the layout to the StateBroadcastingCmdPanel default constructor.
        super();
    }

    /**
     * Lets the caller choose the layout; no filter widget is created or added here.
     */
    public FilterSubpanel(LayoutManager layout)
    {
        super(layout);
    }

    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------
    /**
     * The widget used to filter targets by name or filter option.
     */
    private FilterOptionWidget fFilterOptionWidget;
}
