package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationErrorCode;

/**
 * Exception to be thrown when MATLAB Root is unknown
 */
public class MatlabRootUnknownException extends RemoteExecutionException {
    /**
     * One shared empty array serves every instance, since this exception's message takes no
     * arguments.
     */
    private static final Object[] OBJECTS = new Object[0];

    public MatlabRootUnknownException() {
        super(CommandCreationErrorCode.MatlabRoot);
    }

    /**
     * {@inheritDoc}
     *
     * @return an empty object array.
     */
    @Override
    protected Object[] getMessageArguments() {
        return OBJECTS;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals this one and equals stays symmetric.
        if (object == null || MatlabRootUnknownException.this.getClass() != object.getClass()) {
            return false;
        }

        MatlabRootUnknownException mrue = (MatlabRootUnknownException)object;
        return sameMatlabRootUnknownExceptionAs(mrue);
    }

    /**
     * Utility to check the equals contract for MatlabRootUnknownExceptions.equals().
     * @param mrue The MatlabRootUnknownException that is compared to this object.
     * @return True if all trivially comparable fields are shown to be equal.
     */
    private boolean sameMatlabRootUnknownExceptionAs(MatlabRootUnknownException mrue) {
        return sameRemoteExecutionExceptionAs(mrue);
    }

    /**{@inheritDoc}*/
    @Override
    public int hashCode() {
        // Equality adds nothing beyond the parent comparison, so the parent hash keeps equal
        // objects' hash codes equal.
        return super.hashCode();
    }
}
