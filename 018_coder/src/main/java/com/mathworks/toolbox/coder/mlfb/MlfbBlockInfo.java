package com.mathworks.toolbox.coder.mlfb;

/**
 * <p>An interface representation an entity on the SUD level. It tracks the properties of
 * a Simulink block on a running model, for instance, the model name and block SID.</p>
 */
public interface MlfbBlockInfo extends SimulinkBlockInfo {

    /**
     * Property name used for changes to the value returned by isBlockLocked.
     */
    String PROP_BLOCK_LOCKED = "bm-prop-block-locked";

    /**
     * <p>Retrieves the identifier of the machine.</p>
     */
    @Deprecated
    int getMachineId();

    /**
     * <p>Retrieves the identifier for the Stateflow chart.</p>
     */
    int getChartId();

    int getFunctionId();

    /**
     * <p>Retrieves the identifier for the Simulink block.</p>
     */
    @Override
    int getBlockSidNumber();

    /**
     * Read-only view of the locked state.
     */
    boolean isBlockLocked();
}
