/*
 * Orders parameters alphabetically by name through String.compareTo, and shares one stateless
 * instance through getInstance instead of callers creating their own.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.io.Serializable;
import java.util.Comparator;

public class LightweightParameterNameComparator implements Comparator<LightweightParameter>, Serializable {
    
    private static final Comparator<LightweightParameter> COMPARATOR_INSTANCE = new  LightweightParameterNameComparator();
    /**
     * Get the singleton instance of the LightweightParameterNameComparator
     * 
     * @return
     */
    public static Comparator<LightweightParameter> getInstance(){
        return COMPARATOR_INSTANCE;
    }
    
    @Override
    public int compare(LightweightParameter o1, LightweightParameter o2) {
        // Case-sensitive lexicographic order, so "B" sorts before "a"; a null parameter or name
        // throws NullPointerException.
        return o1.getName().compareTo(o2.getName());
    }

}
