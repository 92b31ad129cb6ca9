package com.mathworks.toolbox.distcomp.configui.validation;

/**
 * The various stages of validation.  These are to be in the order of logically executing,
 * in case the order is needed (if not, use a constant list of values).
 *
 */
public enum ValidationStage
{
    /**
     * Declaration order is execution order, and every values() loop in the model walks the stages
     * in this order.
     */
    FIND_RESOURCE,
    TASK_PARALLEL,
    DATA_PARALLEL,
    MATLABPOOL
}
