/*
 * Lazily creates and returns the single comparison parameter named LeftIDPrefix, which holds
 * String values. The constructor is private, so getInstance is the only way to obtain it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

public class CParameterLeftIDPrefix extends ComparisonParameter {
    private static CParameterLeftIDPrefix LEFT_ID_PREFIX = null;

    private CParameterLeftIDPrefix(){
        super("LeftIDPrefix", String.class);
    }

    public static synchronized CParameterLeftIDPrefix getInstance(){
        if(LEFT_ID_PREFIX == null){
            LEFT_ID_PREFIX = new CParameterLeftIDPrefix();
        }
        return LEFT_ID_PREFIX;
    }
}
