/*
 * Sets up a label-based filter control for an export profile. The overrides hide built-in labels
 * and supply the advice text and header. They also map between project labels and profile items,
 * always using LabelExclusionExportItem in both directions. A null return from either convert
 * method is how a label or stored item is marked as not convertible. Read-only labels and items
 * whose type is not "Label" are handled this way.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.label;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.generic.LabelBasedFilterControlWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.HeaderUtil;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.LabelBasedExportItem;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.LabelExclusionExportItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JComponent;

public class ExportedLabelWidget extends LabelBasedFilterControlWidget
{
    private static final String NAME = "ExportedLabelWidget";

    public ExportedLabelWidget(final ExportProfile exportProfile, final EventBroadcastingExportSavableProfileManager profileManager,
                               final ProjectManager projectManager, final ViewContext context)
    {
        super(exportProfile, profileManager, projectManager, context);
        // Gives the inherited Swing component a fixed name so it can be found through
        // Component.getName().
        getComponent().setName(NAME);
    }

    @Override
    protected boolean hideBuiltInLabels()
    {
        return true;
    }

    @Override
    protected ExportStrategyItem convert(final Label label)
    {
        // Read-only labels produce no exclusion item, so they cannot be added to the profile
        // through this widget.
        return label.isReadOnly() ? null : new LabelExclusionExportItem(label);
    }


    @Override
    protected LabelBasedExportItem convert(final ExportStrategyItem exportProfileItem)
    {
        // Only items whose type string equals "Label" exactly (case-sensitive) are rebuilt as
        // exclusion items. Any other type gives null.
        return exportProfileItem.getType().equals("Label") ? new LabelExclusionExportItem(exportProfileItem) : null;
    }

    @Override
    protected String getAdvice()
    {
        return SlProjectResources.getString("export.profile.ui.selectionDialog.labels.message");
    }

    @Override
    protected JComponent createTitle(final ExportProfile profile)
    {
        // The header shows a section title plus a second resource string.
        final JComponent comp = HeaderUtil.createHeaderLabel(SlProjectResources.getString("export.profile.ui.profile.labelsToExport.title.section"),
                RESOURCES.getString("ExportProfileFilterLabels"));
        // Makes the header paint its own background instead of letting the parent's background
        // show through.
        comp.setOpaque(true);
        return comp;
    }
}
