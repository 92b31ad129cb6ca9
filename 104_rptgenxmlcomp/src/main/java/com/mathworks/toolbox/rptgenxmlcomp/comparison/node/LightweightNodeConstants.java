/*
 * Shared parameter names and string keys used by node code.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

public class LightweightNodeConstants {

    private LightweightNodeConstants() {
    }
    
    public static final String NAME = "Name";
    /**
     * Name given to the extra parameter that carries a leaf node's value.
     */
    public static final String VALUE = "Value";

    public static final String LABEL_STRING = "labelString";
    public static final String BD_ROOT = "$bdroot";
}
