/*
 * Adapts one dependency analysis option into a per-project boolean preference item. The option's
 * ID gives both the storage key and the resource lookup for its display name, and the option's
 * default seeds the value. The name is resolved once at construction and cached in fName.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.preferences.instance;

import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class AnalysisOptionPreference
    extends BooleanKeyedInstancePreferenceItem
{
    private final String fName;

    public AnalysisOptionPreference(ProjectInstancePreferenceStorage storage,
                                    DependencyAnalysisOption option)
    {
        super(storage, getKey(option), option.getDefault());
        fName = DependencyResources.getString(option.getID());
    }

    public String getName()
    {
        return fName;
    }

    private static String getKey(DependencyAnalysisOption option)
    {
        // Prefixes the ID with "dependency.", so an option with ID "x" is stored under
        // "dependency.x".
        return String.format("dependency.%s",
                             option.getID());
    }
}
