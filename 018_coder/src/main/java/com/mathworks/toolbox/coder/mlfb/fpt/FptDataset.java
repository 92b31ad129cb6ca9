package com.mathworks.toolbox.coder.mlfb.fpt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for data set embedded in an on-chart Fixed-Point Tuner.
 */
public interface FptDataset {

    /**
     * All runs in the data set; never null.
     */
    @NotNull
    List<FptRun> getRuns();
    /**
     * Looks up a run by its name; returns null if no run matches.
     */
    @Nullable
    FptRun getRunByName(final String runName);
    /**
     * The most recently updated run, or null. Changes to it are reported through
     * lastUpdatedRunChanged.
     */
    @Nullable
    FptRun getLastUpdatedRun();


    // Observers =================================================================================

    /**
     * Add a listener object to this data set model.
     *
     * @param listener listener
     */
    void addDatasetListener(DatasetListener listener);

    /**
     * Remove a listener from this data set model.
     *
     * @param listener listener
     */
    void removeDatasetListener(DatasetListener listener);


    // Types =====================================================================================

    /**
     * Represents a listener on a data set model.
     */
    interface DatasetListener {

        /**
         * Invoked when a new run has been added to the data set model.
         */
        void runAdded(@NotNull FptRun run);

        /**
         * Invoked when runs have been deleted from the data set model.
         *
         * @param runs
         *     removed runs
         */
        void runsRemoved(FptRun... runs);

        /**
         * Invoked when a single run has been renamed by the user.
         *
         * @param oldRunName old run name
         * @param run        run that has new run name
         */
        void runRenamed(String oldRunName, FptRun run);

        /**
         * Invoked when a single run has been updated with the output of a new simulation.
         */
        void runUpdated(@NotNull FptRun run);

        /**
         * Invoked when a single runs proposals have changed in some way.
         */
        void runHasProposalsChanged(@NotNull FptRun run);

        /**
         * Invoked when the last updated run changes.
         *
         * @param run last updated run
         */
        void lastUpdatedRunChanged(FptRun run);

        /**
         * Invoked when the data set has changed.
         */
        void datasetChanged();
    }
}
