/*
 * Builds a check box whose name and text come from the resource key "checkbox." plus the given
 * name, and that is optionally selected at the start.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJCheckBox;

import java.util.ResourceBundle;

class CFCheckBox extends MJCheckBox {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");

    CFCheckBox(String name) {
        this (name, false);
    }
    
    CFCheckBox(String name, boolean defaultValue) {
        // add component's name to name of component
        setName("checkbox." + name);
        setText(getFromBundle("checkbox." + name));
        setSelected(defaultValue);
    }
    
    /**
     * Any lookup failure gives placeholder text instead of throwing: the name "ok" with no entry
     * shows "Res: checkbox.ok".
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
