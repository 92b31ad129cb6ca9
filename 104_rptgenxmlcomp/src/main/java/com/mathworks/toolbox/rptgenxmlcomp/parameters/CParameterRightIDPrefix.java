/*
 * Lazily creates and returns the single comparison parameter named RightIDPrefix, which holds
 * String values. The constructor is private, so getInstance is the only way to obtain it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

public class CParameterRightIDPrefix extends ComparisonParameter {
    private static CParameterRightIDPrefix RIGHT_ID_PREFIX = null;

    private CParameterRightIDPrefix(){
        super("RightIDPrefix", String.class);
    }

    public static synchronized CParameterRightIDPrefix getInstance(){
        if(RIGHT_ID_PREFIX == null){
            RIGHT_ID_PREFIX = new CParameterRightIDPrefix();
        }
        return RIGHT_ID_PREFIX;
    }
}
