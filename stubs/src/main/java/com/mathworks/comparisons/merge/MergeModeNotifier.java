/*
 * Stand-in for the host comparison tool's holder of whether a report is in merge mode
 * (com.mathworks.comparisons.merge.MergeModeNotifier).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.util.SettableNotifyOnChange;

public class MergeModeNotifier extends SettableNotifyOnChange<Boolean> {
    public MergeModeNotifier(boolean mergeMode) {
        super(mergeMode);
    }
}
