package com.mathworks.toolbox.distcomp.pmode;

/**
 * Interval types enumeration used for creation and processing of intervals.
 */
enum IntervalType {
    /**
     * There are only two kinds, so any switch over this enum must handle both.
     */
    Normal,
    Final
}
