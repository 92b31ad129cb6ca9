package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Returns files that are associated with the specified label.
 */
public class LabelFilter extends LabelIDSetFilter {
    private final Label fLabel;

    /**
     * Creates a new instance of the class.
     *
     * @param label the label to be filtered by.
     */
    public LabelFilter(final Label label) {
        // Matches files whose label ID sets include a set built from this single label.
        super(new LabelIDSet(label));

        fLabel = label;
    }

    @Override
    public String getDescription() {
        // The label is shown as Category:Label, for example Priority:Low.
        return SlProjectResources.getFilterString("filter.name.hasLabel", fLabel.getCategory().getName() + ":" + fLabel.getName());
    }

    public String getDescription(Filter<File, ProjectManager, ProjectException> dominator) {
        return getDescription();
    }

    /**
     * The builder reads the label to group filters of the same category into one OR.
     */
    public Label getLabel() {
        return fLabel;
    }
}
