package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.NeverSavedPreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

/**
 * A preference storing the minimized/maximized state of the batch job results panel.
 *
 * This preference is never stored, hence a NeverSavedPreferenceStorage is used to represent the
 * storage, so the state does not persist across sessions.
 */
public class BatchJobResultsMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    /**
     * Each instance gets its own NeverSavedPreferenceStorage, and the panel starts not minimized.
     */
    public BatchJobResultsMinimizedPref() {
        super(new NeverSavedPreferenceStorage(), "BatchJobResultsMinimizedPref", false);
    }

    @Override
    public String getName() {
        // The storage key doubles as the name.
        return getKey();
    }

}
