package com.mathworks.toolbox.coder.mlfb;

import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * <p>An interface representation an entity on the SUD level. It tracks the
 * properties of a Simulink block on a running model, for instance, the model name
 * and block SID.</p>
 */
public interface SimulinkBlockInfo {

    /**
     * Property names reported to listeners when the path, name or model name changes.
     */
    String PROP_BLOCK_PATH = "bm-prop-block-path";
    String PROP_BLOCK_NAME = "bm-prop-block-name";
    String PROP_MODEL_NAME = "bm-prop-model-name";

    /**
     * <p>Retrieves the identifier for a specific block.</p>
     */
    @NotNull
    BlockId getBlockId();

    /**
     * <p>Retrieves the Simulink identifier for a specific block.</p>
     */
    int getBlockSidNumber();

    /**
     * @return {@code true} if the identified block is a top-level model element.
     */
    boolean isModel();

    /**
     * <p>Retrieves the block SID encoded into a string.</p>
     */
    @NotNull
    String getBlockSid();

    /**
     * <p>Retrieves a fully-qualified block path.</p>
     */
    @NotNull
    String getBlockPath();

    /**
     * <p>Retrieve a simple block name; does not contain the hierarchy names.</p>
     */
    @NotNull
    String getBlockName();

    /**
     * <p>Retrieves a Simulink model name, for instance, "untitled" or "mymodel".</p>
     */
    @NotNull
    String getModelName();

    /**
     * <p>Adds the specified property change listener to receive notifications when any of the properties returned
     * by this {@code SimulinkBlockInfo} change.</p>
     */
    void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * <p>Removes the specified property change listener.</p>
     */
    void removePropertyChangeListener(PropertyChangeListener l);
}
