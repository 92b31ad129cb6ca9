/*
 * Lists service actions and maps them to simpler ones. STOP, DESTROY, START and RESUME are atomic,
 * and each restart expands into a stopping step followed by a starting step. addCleaning maps an
 * action to the variant that also cleans checkpoints.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

public enum ServiceAction
{
    START,
    STOP,
    RESUME,
    DESTROY,
    HARD_RESTART,
    SOFT_RESTART;

    public ServiceAction addCleaning()
    {
        switch( this ) {
        case STOP:
            return DESTROY;
        case RESUME:
            return START;
        case SOFT_RESTART:
            return HARD_RESTART;
        default:
            return this; // already done
        }
    }

    public boolean isStarting()
    {
        assert( isAtomic() ) :
            "isStarting only defined for atomic actions";
        // Call only on atomic actions. With assertions enabled a restart fails the assert; without
        // them it returns false.
        return (this.equals( START ) || this.equals( RESUME ));
    }

    public boolean needsCheckpointCleaning()
    {
        return (this.equals( START ) || this.equals( DESTROY ) || this.equals( HARD_RESTART ));
    }

    public boolean isAtomic()
    {
        return (this.equals( START ) || this.equals( RESUME ) ||
                this.equals( STOP ) || this.equals( DESTROY ));
    }

    public ServiceAction[] getAtomicActions()
    {
        switch( this ) {
        case SOFT_RESTART:
            return new ServiceAction[] { STOP, RESUME };
        case HARD_RESTART:
            return new ServiceAction[] { DESTROY, START };
        default:
            return new ServiceAction[] { this };
        }
    }
}
