package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link LocationResolver} class provides a set of APIs for finding
 * corresponding source locations between different versions of a given
 * MATLAB source file.
 */
public interface LocationResolver {
    /**
     * Check whether a given "original" source location can still be mapped
     * to a valid current location in the file. For example, if part of the
     * code at that source location has since been deleted, this will return
     * {@code false}.
     *
     * @param originalInterval
     *      The source location to check.
     */
    boolean isCurrentlyValid(@Nullable Interval originalInterval);

    /**
     * Check whether a given "current" source location can be mapped back to
     * a valid "original" location that existed when the project was built. For
     * example, if part of the code at that source location was recently added
     * after the project was built, this will return {@code false}.
     *
     * @param currentInterval
     *      The source location to check.
     */
    boolean wasOriginallyValid(@Nullable Interval currentInterval);

    /**
     * Check whether a given position in an "original" source file version
     * can still be mapped to a valid position in the current file.
     *
     * @param originalPosition
     *      The position to check.
     */
    boolean isCurrentlyValid(int originalPosition);

    /**
     * Check whether a given "current" source location can be mapped back to
     * a valid position in the "original" file.
     *
     * @param currentPosition
     *      The position to check.
     */
    boolean wasOriginallyValid(int currentPosition);

    /**
     * Map a position from the "original" file to the corresponding position
     * in the "current" file.
     *
     * @param originalPosition
     *      Original position to map.
     */
    int getCurrentPosition(int originalPosition);

    /**
     * Map a position from the "current" file to the corresponding position
     * in the "original" file.
     *
     * @param currentPosition
     *      Current position to map.
     */
    int getOriginalPosition(int currentPosition);

    /**
     * Map an interval from the "original" file version to the corresponding
     * interval in the current file.
     *
     * @param originalInterval
     *      Original interval to map.
     */
    @Nullable
    Interval getCurrentInterval(@Nullable Interval originalInterval);

    /**
     * Map an interval from the "current" file version to the corresponding
     * interval in the "original" file.
     *
     * @param currentInterval
     *      Current interval to map.
     */
    @Nullable
    Interval getOriginalInterval(@Nullable Interval currentInterval);

    /**
     * Map a source position in some non-current document version to the
     * corresponding location in the current source file.
     *
     * @param originalPosition
     *      The non-current position to map.
     * @param originalVersion
     *      The version of the document sequence containing the position to map.
     */
    int getCurrentPosition(int originalPosition, long originalVersion);

    /**
     * Map a source position in the current document version to the
     * corresponding location in some non-current source artifact.
     *
     * @param currentPosition
     *      The current position to map.
     * @param targetVersion
     *      The target version of the document sequence to which to map the
     *      specified position.
     */
    int getOriginalPosition(int currentPosition, long targetVersion);

    /**
     * Map a source interval in some non-current document version to the
     * corresponding interval in the current source file.
     *
     * @param originalInterval
     *      The non-current interval to map.
     * @param originalVersion
     *      The version of the document sequence containing the interval to map.
     */
    @Nullable
    Interval getCurrentInterval(@Nullable Interval originalInterval, long originalVersion);

    /**
     * Map a source interval in the current document version to the
     * corresponding interval in some non-current source artifact.
     *
     * @param currentInterval
     *      The current interval to map.
     * @param targetVersion
     *      The target version of the document sequence to which to map the
     *      specified interval.
     */
    @Nullable
    Interval getOriginalInterval(@Nullable Interval currentInterval, long targetVersion);

    /**
     * Reset this resolver to compare against the current version of the
     * underlying source file.
     */
    void reset();

    /**
     * Add a listener to be notified when this resolver's mapping policy
     * changes.
     */
    void addChangeListener(ChangeListener changeListener);

    /**
     * Remove one of this objects list of listeners, so that it is no
     * longer notified of changes to this resolver's mapping policy.
     */
    void removeChangeListener(ChangeListener changeListener);
}
