/*
 * Label whose name is item and whose text is df.getString(item).
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJLabel;

class DFLabel extends MJLabel {

    private DistributionFitting df;
    
    DFLabel(String item) {
        setText( df.getString(item) );
        setName(item);
    }
    
}
