package com.mathworks.toolbox.coder.mlfb.fpt;

import com.mathworks.toolbox.coder.mlfb.BlockId;

import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a run in an on-chart Fixed-Point Tuner data set model.
 */
public interface FptRun {

    //
    // Various property names.
    //
    final static String PROP_RUN_NAME = "mlfb-fpt-run-name";
    /**
     * Property names carried in the PropertyChangeEvents delivered to listeners added below.
     */
    final static String PROP_RUN_RESULTS = "mlfb-fpt-run-results";
    final static String PROP_HAS_PROPOSALS = "mlfb-fpt-run-has-proposals";

    //
    // Core data set properties.
    //

    @NotNull
    String getRunName();

    //
    // Status methods.
    //

    boolean hasResults(BlockId blockId);
    boolean isProposed();


    //
    // Listener delegation.
    //

    void addPropertyChangeListener(PropertyChangeListener listener);
    /**
     * The method name is spelled as it stands here; implementations must override exactly this
     * name.
     */
    void removePropertyChangeListneer(PropertyChangeListener listener);
}
