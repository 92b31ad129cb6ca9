/*
 * Shows one prompt as a left-aligned label in the caller's panel. When the value later arrives
 * from MATLAB, the label's text is replaced with it.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

public class LabelPrefsDescriptor extends PrefsDescriptor
{

    private MJLabel fLabel = null;

    public LabelPrefsDescriptor(String paramName)
    {
        super();
        fParamName = paramName;
    }

    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        
        // The base call loads fPrompt from the bundle, so it must come before the label is built.
        super.addPrefsWidget(panel, rb);

        MJPanel myPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        fLabel = new MJLabel(fPrompt, MJLabel.RIGHT);
        myPanel.add(fLabel);
        panel.add(myPanel);
    }

    public void configPrefsWidget(Object preValue)
    {
        String value = (String)preValue;
        // addPrefsWidget must run first, or fLabel is still null. The value must be a String, or
        // the cast throws a ClassCastException.
        fLabel.setText(value);
    }
}
