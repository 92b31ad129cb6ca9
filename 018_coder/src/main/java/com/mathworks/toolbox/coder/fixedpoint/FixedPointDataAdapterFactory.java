/*
 * Chooses the FixedPointDataAdapter implementation for a Configuration from its target key and the
 * kind of project.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.impl.MlfbDataAdapter;

public final class FixedPointDataAdapterFactory {  
    
    private FixedPointDataAdapterFactory() {}
    
    public static FixedPointDataAdapter create( Configuration configuration ) {
        // This check runs first, so any target key containing lowercase hdl gets the HDL adapter
        // even in a function block project; contains is case-sensitive.
        if ( configuration.getTarget().getKey().contains( "hdl" ) ) { //$NON-NLS-1$
            return new HDLCoderDataAdapter( configuration );
        } else if ( FunctionBlockUtils.isFunctionBlockProject( configuration ) ) {
            return new MlfbDataAdapter( configuration );
        } else {
            return new CCoderDataAdapter( configuration );
        }
    }
}
