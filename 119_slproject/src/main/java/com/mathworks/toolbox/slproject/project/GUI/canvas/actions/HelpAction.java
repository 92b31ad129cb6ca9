/*
 * Swing action that asks HelpRequestDispatcher for the help topic keyed "Projectbrowser", passing
 * the component given at construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.HelpRequestDispatcher;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class HelpAction extends MJAbstractAction {

    private final Component fComponent;
    
    public HelpAction(Component comp) {
        super(SlProjectResources.getString("canvas.help.Project"));
        fComponent = comp;
    }
    
    @Override
    public void actionPerformed(ActionEvent arg0) {
        // The topic key is fixed, so every instance requests the same help page.
        HelpRequestDispatcher.getHelpAsynchronously("Projectbrowser", fComponent);
    }
}
