package com.mathworks.toolbox.distcomp.configui.validation;

/**
 * Listens to a ValidationModel.  All methods are called from the EDT (dispatch thread).
 *
 */
public interface ValidationModelListener
{
    /**
     * Validation state has changed.  The new state can be found by calling the model's
     * various methods (the model provides the entire current state).
     *
     * @param model model for the validation
     */
    public void validationStateChanged(ValidationModel model);

    /**
     * The validator quit unexpectedly.
     *
     * @param model model for the validation
     * @param cause cause of the validator's unexpeted exit, or null
     */
    public void validatorUnexpectedExit(ValidationModel model,
                                        Exception cause);
}
