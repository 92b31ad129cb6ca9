/*
 * Builds a radio button whose name and text come from the resource key "radiobutton." plus the
 * given name, and that is optionally selected at the start.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJRadioButton;

import java.util.ResourceBundle;

class CFRadioButton extends MJRadioButton {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");

    CFRadioButton(String name) {
        this (name, false);
    }
    
    CFRadioButton(String name, boolean defaultValue) {
        // add component's name to name of component
        setName("radiobutton." + name);
        setText(getFromBundle("radiobutton." + name));
        setSelected(defaultValue);
    }
    
    /**
     * Any lookup failure gives placeholder text instead of an exception: the name "linear" with no
     * entry shows "Res: radiobutton.linear".
     */
    private String getFromBundle(String key) {
        String parr;
        try {
            parr = sRes.getString(key);
        } catch (Exception e) {
            parr = "Res: " + key;
        }
        return parr;
    }
}
