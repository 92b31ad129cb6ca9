package com.mathworks.activationclient;

/**
 * A method handler that can be used for actions when there is no
 * defined <code>dispatch()</code> method with which to call a class'
 * implementor.
 *
 */
public interface UnknownMethodHandler {
    /**
     * This is the call that should be made if no <code>dispatch()</code>
     * method is defined for the supplied parameters.  The supplied
     * parameters can then be type checked and appropriate actions
     * taken.
     *
     * @param param The argument for which no <code>dispatch()</code>
     * method was found.
     *
     * @param e The Exception resulting from the failure to find a
     * <code>dispatch()</code> method.
     */
    void execute(Object param, NoSuchMethodException e);
}
