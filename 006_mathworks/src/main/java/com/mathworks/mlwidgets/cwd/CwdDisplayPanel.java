package com.mathworks.mlwidgets.cwd;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;

import java.util.ResourceBundle;

import javax.swing.Box;

/**
 * The desktop tool bar's current folder field: a label and the folder box (CwdDisplay).
 */
public class CwdDisplayPanel extends MJToolBar {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_cwd");

    private final CwdDisplay fCwdDisplay = new CwdDisplay();

    public CwdDisplayPanel(boolean showLabel) {
        setName("CwdDisplayPanel");
        if (showLabel) {
            MJLabel label = new MJLabel(sRes.getString("label.CurrentFolder"));
            label.setLabelFor(fCwdDisplay);
            add(label);
            add(Box.createHorizontalStrut(4));
        }
        add(fCwdDisplay);
    }

    public CwdDisplay getCwdDisplay() {
        return fCwdDisplay;
    }
}
