/*
 * Edits an export profile's file-label filters in one of two modes, exclude or include, on top of
 * the generic label filter editor. The mode lives in fExclude. It starts as exclude unless the
 * profile already holds an inclusion item, and the radio buttons in the title change it.
 * convert(Label) and getAdvice read it, so new labels and the dialog text follow the current mode.
 * Switching mode calls updateExportItems. On the project executor, that rewrites each stored label
 * item of the other mode into the chosen mode, removing the originals and adding converted copies,
 * so a profile never mixes the two kinds.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.file;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.generic.LabelBasedFilterControlWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.FileLabelExclusionExportItem;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.FileLabelInclusionExportItem;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.LabelBasedExportItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Label-based filtering for files
 */
public class FileLabelFilterControlWidget extends LabelBasedFilterControlWidget {
    /**
     * Assigned to the root component in the constructor, so the whole widget can be found by name.
     */
    private static final String NAME = "FileLabelFilterControlWidget";

    /**
     * Set on the two radio buttons in createTitle so each can be found by name.
     */
    public static final String EXCLUDE_NAME = "ExcludeByLabel";
    public static final String INCLUDE_NAME = "IncludeByLabel";
    
    private final ExportProfile fProfile;
    private final ViewContext fViewContext;
    /**
     * Shared between threads. updateExportItems sets it on the EDT, while the base class's add
     * task calls convert(Label) on the project executor. It is a field initializer, so it is still
     * null while the base constructor runs.
     */
    private final AtomicBoolean fExclude = new AtomicBoolean(true);

    /**
     * The base constructor runs first and calls createTitle before any field here is assigned.
     * Methods it reaches must therefore not use fProfile, fViewContext or fExclude.
     */
    public FileLabelFilterControlWidget(final ExportProfile exportProfile, final EventBroadcastingExportSavableProfileManager profileManager, final ProjectManager projectManager, final ViewContext viewContext) {
        super(exportProfile, profileManager, projectManager, viewContext);

        fProfile = exportProfile;
        fViewContext = viewContext;

        // The profile's current filters decide the starting mode. An empty profile, or one whose
        // filters cannot be read, starts in exclude mode.
        fExclude.set(isExcludeProfile(exportProfile));

        getComponent().setName(NAME);
    }

    @Override
    protected boolean hideBuiltInLabels() {
        return false;
    }

    @Override
    protected ExportStrategyItem convert(final Label label) {
        // A newly chosen label is stored in the current mode. For example, with include selected,
        // label L becomes a FileLabelInclusionExportItem.
        return fExclude.get() ? new FileLabelExclusionExportItem(label) : new FileLabelInclusionExportItem(label);
    }

    @Override
    protected LabelBasedExportItem convert(final ExportStrategyItem exportStrategyItem) {
        // Stored type strings map to display items: "FileLabel" means exclusion and
        // "IncludeFilesWithLabel" means inclusion. Any other type falls through to null.
        switch (exportStrategyItem.getType()) {
            case "FileLabel":
                return new FileLabelExclusionExportItem(exportStrategyItem);
            case "IncludeFilesWithLabel":
                return new FileLabelInclusionExportItem(exportStrategyItem);
        }

        return null;
    }

    @Override
    protected String getAdvice() {
        return fExclude.get() ? SlProjectResources.getString("export.profile.ui.selectionDialog.fileLabels.excludeMessage") :
                SlProjectResources.getString("export.profile.ui.selectionDialog.fileLabels.includeMessage");
    }

    /**
     * fExclude is set at once on the calling thread, so convert and getAdvice switch immediately,
     * even before the rewrite finishes. For example, choosing include (exclude false) selects
     * every "FileLabel" item and replaces each with a FileLabelInclusionExportItem built from it.
     */
    private void updateExportItems(final boolean exclude) {
        fExclude.set(exclude);
        ProjectExecutor.getInstance().execute(() -> {
            try {
                final String test = exclude ? "IncludeFilesWithLabel" : "FileLabel";
                final Function<ExportStrategyItem, LabelBasedExportItem> converter = exclude ? FileLabelExclusionExportItem::new : FileLabelInclusionExportItem::new;

                final Collection<ExportStrategyItem> convertedItems = new ArrayList<>();
                final Collection<ExportStrategyItem> originalItems = new ArrayList<>();

                // Matches are collected into two lists first, and the profile is changed only
                // after the loop.
                for (final ExportStrategyItem item : fProfile.getFilters()) {
                    if (item.getType().equals(test)) {
                        convertedItems.add(converter.apply(item));
                        originalItems.add(item);
                    }
                }

                // The originals are removed before the converted copies are added. Each call can
                // fail with ProjectException, which goes to the view context.
                fProfile.remove(originalItems);
                fProfile.add(convertedItems);
            } catch (ProjectException e) {
                fViewContext.handle(e);
            }
        });
    }

    @Override
    protected JComponent createTitle(final ExportProfile profile) {
        final MJLabel title = new MJLabel(
                new StringBuilder("<html><b>").append(SlProjectResources.getString("export.profile.ui.profile.excludeLabels.title.section")).append(": </b></html>").toString());

        // Worked out from the argument because fExclude is not yet initialised when the base
        // constructor calls this method.
        final boolean isExcludeProfile = isExcludeProfile(profile);

        final JRadioButton excludeButton = new MJRadioButton(RESOURCES.getString("ExportProfileExcludeFilesByLabel"), isExcludeProfile);
        final JRadioButton includeButton = new MJRadioButton(RESOURCES.getString("ExportProfileIncludeFilesByLabel"), !isExcludeProfile);

        // Only the exclude button listens. The ButtonGroup deselects it whenever include is
        // chosen, so this one listener covers both directions. Change events also fire for model
        // changes other than selection; once a rewrite has run, a repeat with the same selection
        // finds no items of the other mode to convert.
        excludeButton.addChangeListener(evt -> updateExportItems(excludeButton.isSelected()));

        excludeButton.setName(EXCLUDE_NAME);
        includeButton.setName(INCLUDE_NAME);

        final ButtonGroup group = new ButtonGroup();
        group.add(excludeButton);
        group.add(includeButton);

        final JComponent contents = new MJPanel();
        final GroupLayout layout = new GroupLayout(contents);
        contents.setLayout(layout);

        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(title, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(
                                layout.createParallelGroup()
                                        .addComponent(excludeButton)
                                        .addComponent(includeButton))
        );

        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(title)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addComponent(excludeButton)
                                        .addComponent(includeButton))
        );

        return contents;
    }

    /**
     * Exclusion is the default: the result is false only when at least one "IncludeFilesWithLabel"
     * item exists. A ProjectException while reading filters gives true.
     */
    private static boolean isExcludeProfile(final ExportProfile profile) {
        try {
            return profile.getFilters().stream().noneMatch(item -> item.getType().equals("IncludeFilesWithLabel"));
        } catch (ProjectException e) {
            return true;
        }
    }
}
