/*
 * Radio button named "radiobutton." plus the label, with its text from df.getString of that same
 * key.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJRadioButton;

class DFRadioButton extends MJRadioButton {

    private DistributionFitting df;
    
    DFRadioButton(String lbl) {
        this(lbl, false);
    }

    DFRadioButton(String lbl, boolean selected) {

        setText( df.getString("radiobutton."+lbl) );
        setSelected(selected);
        setName("radiobutton."+lbl);

    }
    
}
