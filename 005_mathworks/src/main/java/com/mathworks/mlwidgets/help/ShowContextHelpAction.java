package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * This action invokes context sensitive help if the ContextHelpDispatcher can
 * find a suitable component. This component can be specified to the action or
 * the current owner will be used.
 */
public class ShowContextHelpAction extends MJAbstractAction {
    private Component fComponent;

    private int fTriggerX;

    private int fTriggerY;

    /**
     * With this constructor both trigger coordinates stay 0.
     */
    public ShowContextHelpAction(final Component comp) {
        super();
        init();
        fComponent = comp;
    }

    public ShowContextHelpAction(final Component comp, final int triggerX, final int triggerY) {
        super();
        // init runs before the fields are assigned, so an override of init sees fComponent as null
        // and both trigger coordinates as 0.
        init();
        fComponent = comp;
        fTriggerX = triggerX;
        fTriggerY = triggerY;
    }

    protected void init() {
        final ResourceBundle res = 
            ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo");
        setName(res.getString("action.WhatsThis"));
        setComponentName("WhatsThis");
    }

    public void actionPerformed(final ActionEvent e) {
        ContextHelpDispatcher.showHelp(fComponent, fTriggerX, fTriggerY);
    }

}
