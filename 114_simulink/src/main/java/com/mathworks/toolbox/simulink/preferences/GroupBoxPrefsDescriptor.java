/*
 * Wraps several child descriptors in one etched, titled box. The box's title comes from this
 * descriptor's own prompt. Each child adds its widgets into the box, and the finished box is then
 * added to the caller's panel.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class GroupBoxPrefsDescriptor extends MultiPrefsDescriptor
{
    public GroupBoxPrefsDescriptor(String paramName, PrefsDescriptor[] multiDesc)
    {
        super(paramName, multiDesc);
    }

    // Creates a titled group box and places all widgets defined in multi-line descriptor
    // inside the group box.
    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        // Only the resources are loaded here, which sets fPrompt for the title. The parent's
        // addPrefsWidget is not called because it would add the children straight into the outer
        // panel.
        super.loadResources(rb);

        MJPanel myPanel = new MJPanel(new MGridLayout(0, 1, 0, 0, 131072));
        myPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                           fPrompt));

        for (int i = 0; i < fMultiDesc.length; i++)
        {
            // Every child gets the same bundle and adds its widgets into the boxed panel.
            fMultiDesc[i].addPrefsWidget(myPanel, rb);
        }

        panel.add(myPanel);
    }
}
