/*
 * Contract for a named, disposable group that exposes its typed preference items as children.
 */
package com.mathworks.toolbox.slproject.project.prefs.grouping;

import com.mathworks.util.Disposable;

import java.util.List;

public interface PreferenceGroup extends Disposable {
    String getName();
    List<PreferenceItem<?>> getChildItems();
}
