package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

/**
 * <p>ControlSubpanel contains the buttons, drop-down list, etc components that
 * are used to control how the details of the user selection will be viewed,
 * filtered, etc.</p>
 * 
 */
public class ControlSubpanel extends StateBroadcastingCmdPanel
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    public ControlSubpanel()
    {
        // Leaves the layout to the StateBroadcastingCmdPanel default constructor.
        super();
    }

    /**
     * Lets the caller choose the layout manager; the subpanel adds no children of its own.
     */
    public ControlSubpanel(LayoutManager layout)
    {
        super(layout);
    }


    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------

    /**
     * Placeholder for the component that's responsible for the depth control button group.
     */
    private DepthControlButtonGroup fDepthControlButtonGroup;

    /**
     * Placeholder for the component that's responsible for the view details control button group.
     */
    private ViewDetailsControlButtonGroup fViewDetailsControlButtonGroup;


    /**
     * Placeholder for the component that's responsible for the mask/link control button group.
     */
    private MasksLinksControlButtonGroup fMasksLinksControlButtonGroup;

    /**
     * Level control group.
     * 
     */
    private LevelControlGroup fLevelControlGroup;
}
