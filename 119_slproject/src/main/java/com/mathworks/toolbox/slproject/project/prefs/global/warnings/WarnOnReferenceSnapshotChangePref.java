/*
 * Declares a boolean preference item that starts out true, gives its sub-key and default to the
 * keyed superclass, and takes its display name from a resource string.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnReferenceSnapshotChangePref extends BooleanKeyedPreferenceItem {
    public static final String SUB_KEY = "_WarnOnCheckpointChange";
    private static final boolean DEFAULT_VALUE = true;

    public WarnOnReferenceSnapshotChangePref() {
        super(SUB_KEY, DEFAULT_VALUE);
    }

    @Override
    public String getName() {
        // The label is looked up in the resources on each call rather than stored in a field.
        return SlProjectResources.getString("prefs.warning.referenceSnapshotChange");
    }
}
