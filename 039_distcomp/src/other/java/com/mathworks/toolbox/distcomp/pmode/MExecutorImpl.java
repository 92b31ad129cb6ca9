/*
 * Routes each executor command to eval or interrupt by its runtime type, leaving both operations
 * to subclasses.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * A class providing most of the basic dispatch to the implementations.
 */
abstract class MExecutorImpl implements MExecutor {

    public Class< MExecutorCommand > getRootMessageClass() {
        return MExecutorCommand.class;
    }
    
    /**
     * A message of any other subtype does nothing, and the source instance is not used here.
     */
    public void dispatch( MExecutorCommand msg, Instance source ) {
        if ( msg instanceof MEvalCommand ) {
            eval( ( MEvalCommand )msg );
        } else if ( msg instanceof MInteractiveInterrupt ) {
            interrupt( ( MInteractiveInterrupt ) msg );
        }
    }

}
