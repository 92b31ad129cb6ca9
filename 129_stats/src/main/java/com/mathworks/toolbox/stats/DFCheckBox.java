package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJCheckBox;

class DFCheckBox extends MJCheckBox {

    private DistributionFitting df;
    
    /**
     *
     * Construct a checkbox. All display labels of checkboxes starts
     * with "checkbox.". This constructor prepends "checkbox." before
     * <code>lbl</code>. 
     */
    DFCheckBox(String lbl) {
        this(lbl, false);
    }
    
    /**
     * Both the name and the text key get the "checkbox." prefix, so "fit" becomes "checkbox.fit".
     */
    DFCheckBox(String lbl, boolean selected) {
        setName("checkbox."+lbl);
        setText( df.getString("checkbox."+lbl) );
        setSelected(selected);
    }
}
