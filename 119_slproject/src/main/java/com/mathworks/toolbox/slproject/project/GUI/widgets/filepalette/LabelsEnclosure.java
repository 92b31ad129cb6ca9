/*
 * Places the project's label palette beside a folder pane in a minimizable split enclosure. The
 * enclosure has a title label taken from resources, and its minimized state is kept through a
 * LabelsPanelMinimizedPref backed by the project instance preference storage. Disposing the
 * enclosure disposes the palette.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.LabelsPanelMinimizedPref;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import javax.swing.JComponent;

/**
 * A self-collapsing split layout showing the set of labels in a project.
 */
public class LabelsEnclosure extends MinimizableEnclosure implements Disposable {

    /**
     * Given to the split pane through setSplitPaneName.
     */
    public static final String SPLIT_PANE_NAME = "Labels.split.pane";

    /**
     * The palette, kept only as a Disposable so dispose can release it.
     */
    private final Disposable fDisposable;

    public LabelsEnclosure(ProjectManager projectManager,
                           JComponent folderPane,
                           ProjectInstancePreferenceStorage preferenceStorage) {
        // The palette is built first so the private constructor can pass its component to the
        // super constructor and also keep it for disposal.
        this(createPalette(projectManager), folderPane, preferenceStorage);
    }

    private LabelsEnclosure(LabelPalette labelPalette,
                            JComponent folderPane,
                            ProjectInstancePreferenceStorage preferenceStorage) {
        super(folderPane,
                labelPalette.getComponent(),
                createLabel(),
                new LabelsPanelMinimizedPref(preferenceStorage));

        fDisposable = labelPalette;
        setSplitPaneName(SPLIT_PANE_NAME);
    }

    /**
     * Cleanup when the enclosure is no longer needed.
     */
    @Override
    public void dispose() {
        fDisposable.dispose();
    }

    private static JComponent createLabel() {
        return new CFTSplitPaneLabel(SlProjectResources.getString("ui.extension.label.name"));
    }

    /**
     * Uses the default create, so selection is multi-level and the tree is not expanded
     * automatically.
     */
    private static LabelPalette createPalette(final ProjectManager projectManager) {
        final LabelPalette labelPalette = LabelPalette.create(projectManager);

        labelPalette.getComponent().setBorder(new SeparatorBorder());

        return labelPalette;
    }

}
