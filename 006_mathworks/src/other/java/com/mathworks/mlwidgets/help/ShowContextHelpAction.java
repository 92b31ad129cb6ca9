package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * This action turns on context-sensitive help mode for the specified
 * component.
 */
public class ShowContextHelpAction extends MJAbstractAction
{
    private Component fComponent;
    private int fTriggerX;
    private int fTriggerY;

    /**
     * Constructor enables context-sensitive help for the provided component.
     *
     * @param component
     */
    public ShowContextHelpAction(Component component)
    {
        super();
        // Runs before any field is assigned, so an override of init must not rely on fComponent or
        // the trigger point.
        init();
        // This constructor leaves the trigger point at 0,0.
        fComponent = component;
    }

    public ShowContextHelpAction(Component component, int triggerX, int triggerY)
    {
        super();
        init();
        fComponent = component;
        fTriggerX = triggerX;
        fTriggerY = triggerY;
    }

    protected void init()
    {
        setName(ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo").getString("action.WhatsThis"));
        setComponentName("WhatsThis");
    }

    /**
     * Shows context-sensitive help for the component at the trigger location.
     *
     * @param evt
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Uses the point given at construction, not the location of the event.
        ContextHelpDispatcher.showHelp(fComponent, fTriggerX, fTriggerY);
    }
}
