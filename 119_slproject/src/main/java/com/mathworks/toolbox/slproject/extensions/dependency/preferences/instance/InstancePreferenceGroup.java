/*
 * Groups the per-project preference items for dependency analysis options under one resource-named
 * heading. The constructor builds one AnalysisOptionPreference per visible option against the
 * supplied storage. getChildItems hands out copies of that list, and dispose releases each item
 * the group created.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.preferences.instance;

import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.List;

public class InstancePreferenceGroup
    implements PreferenceGroup
{
    private final List<PreferenceItem<?>> fItems;

    public InstancePreferenceGroup(ProjectInstancePreferenceStorage storage)
    {
        fItems = new ArrayList<PreferenceItem<?>>();
        for (DependencyAnalysisOption option : DependencyAnalysisOption.values()) {
            // Hidden options get no item, so they never appear among the children and are not
            // disposed here.
            if (option.isVisible()) {
                fItems.add(new AnalysisOptionPreference(storage, option));
            }
        }
    }

    public String getName()
    {
        return DependencyResources.getString("prefs.options");
    }

    public List<PreferenceItem<?>> getChildItems()
    {
        // Returns a copy so callers cannot add or remove items from the list that dispose
        // iterates.
        return new ArrayList<PreferenceItem<?>>(fItems);
    }

    public void dispose()
    {
        for (PreferenceItem<?> item : fItems) {
            ((Disposable) item).dispose();
        }
    }
}
