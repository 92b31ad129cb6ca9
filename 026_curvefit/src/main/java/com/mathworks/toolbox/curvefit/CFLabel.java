package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJLabel;

import java.util.ResourceBundle;

class CFLabel extends MJLabel {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");

    CFLabel(String name) {
        super();
        setName(name);
        String parr;
        try {
            parr = sRes.getString(name);
        } catch (Exception e) {
            parr = "TODO: " + name;
        }
        setText(parr);
    }
}
