/*
 * Puts four filter controls and a live summary of the current filter in one panel, with all of
 * them feeding a single CoreFilterBuilder. The status, file type, label and display widgets get
 * the builder directly and read or update it themselves. The name widget is built without the
 * builder, so handleFilterEdits forwards its filters to setNameFilter. The constructor lays out
 * the panel and then wires the name listener; dispose must be called when the panel is discarded
 * so the label widget can release its palette.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.NameFilterWidget;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.FileTypeFilterWidget;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.FilterDisplayWidget;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.LabelFilterWidget;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.LabelPickerFactory;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.ProjectStatusFilterWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides a basic filter widget.
 * It exposes simple name, status, file type and label controls that build a filter
 * underneath through a CoreFilterBuilder.
 */
public class BasicFilterBuilderWidget implements ComponentBuilder, Disposable {

    /**
     * The child widgets are created once in the constructor and reused by layoutGUI; each
     * getComponent call places the same component in the panel.
     */
    private final ProjectStatusFilterWidget fProjectStatusFilterWidget;
    private final FilterDisplayWidget fFilterDisplayWidget;

    private final LabelFilterWidget fLabelFilterWidget;
    private final FileTypeFilterWidget fFileTypeFilterWidget;

    private final NameFilterWidget<ProjectManager, ProjectException> fNameFilterWidget;

    /**
     * Shared with every child widget except the name widget, so all edits end up as settings on
     * this one builder.
     */
    private final CoreFilterBuilder fCoreFilterBuilder;
    private final JPanel fPanel;

    public BasicFilterBuilderWidget(final CoreFilterBuilder filterBuilder, final ProjectManager projectManager) {
        this.fCoreFilterBuilder = filterBuilder;

        // Unlike the other widgets, this one takes no builder, so its output reaches
        // fCoreFilterBuilder only through the listener added in handleFilterEdits.
        this.fNameFilterWidget = new NameFilterWidget<ProjectManager, ProjectException>();
        this.fProjectStatusFilterWidget = new ProjectStatusFilterWidget(fCoreFilterBuilder);
        this.fFileTypeFilterWidget = new FileTypeFilterWidget(fCoreFilterBuilder);
        // Checkbox choices in the label tree go through pickers made by LabelPickerFactory, which
        // turns the checked labels into label filters on the builder.
        this.fLabelFilterWidget = new LabelFilterWidget(projectManager, new LabelPickerFactory(fCoreFilterBuilder));
        this.fFilterDisplayWidget = new FilterDisplayWidget(fCoreFilterBuilder);

        this.fPanel = new MJPanel();

        // Layout comes first, so each widget's component already sits in the panel before the name
        // listener is wired.
        layoutGUI();
        handleFilterEdits();
    }

    @Override
    public void dispose() {
        fLabelFilterWidget.dispose();
    }

    /**
     * Each filter the name widget reports replaces the builder's name filter, which makes the
     * display widget show the new description.
     */
    private void handleFilterEdits() {
        fNameFilterWidget.addListener(new NameFilterWidget.Listener<ProjectManager, ProjectException>() {
            @Override
            public void filterChanged(final Filter<File, ProjectManager, ProjectException> filter) {
                fCoreFilterBuilder.setNameFilter(filter);
            }
        });
    }

    @Override
    public JComponent getComponent() { return fPanel; }

    /**
     * Stacks the controls panel above the filter description, with both in one column that the
     * panel's GroupLayout sizes.
     */
    public void layoutGUI() {
        final GroupLayout panelLayout = new GroupLayout(fPanel);
        fPanel.setLayout(panelLayout);
        panelLayout.setAutoCreateGaps(true);

        final JPanel controlsPanel = layoutFilterControls();

        // Vertically the controls panel has a minimum of 0 and no upper bound, so it can shrink or
        // take extra height; the display keeps its own sizes below it.
        panelLayout.setVerticalGroup(panelLayout.createSequentialGroup()
                        .addComponent(controlsPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addComponent(fFilterDisplayWidget.getComponent()));

        // Horizontally the display can shrink to 0 or stretch to the full width, so its wrapping
        // text area follows the panel width instead of widening the panel to fit a long
        // description.
        panelLayout.setHorizontalGroup(panelLayout.createParallelGroup()
                        .addComponent(controlsPanel)
                        .addComponent(fFilterDisplayWidget.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
    }

    /**
     * Builds a two-column grid: the horizontal group puts every caption in one column and every
     * widget in a second one, and the vertical group pairs each caption with its widget in a row.
     */
    private JPanel layoutFilterControls() {
        final JPanel panel = new MJPanel();

        final GroupLayout panelLayout = new GroupLayout(panel);
        panelLayout.setAutoCreateGaps(true);
        panel.setLayout(panelLayout);

        // Caption texts come from the filter resource bundle by key; the rows run name, file type,
        // status, label.
        final JLabel nameLabel = new MJLabel(SlProjectResources.getFilterString("gui.nameContains"));
        final JComponent nameWidget = fNameFilterWidget.getComponent();

        final JLabel statusLabel = new MJLabel(SlProjectResources.getFilterString("gui.statusIs"));
        final JComponent statusWidget = fProjectStatusFilterWidget.getComponent();

        final JLabel fileTypeLabel = new MJLabel(SlProjectResources.getFilterString("gui.typeIs"));
        final JComponent fileTypeWidget = fFileTypeFilterWidget.getComponent();

        final JLabel labelLabel = new MJLabel(SlProjectResources.getFilterString("gui.hasLabel"));
        final JComponent labelWidget = fLabelFilterWidget.getComponent();

        panelLayout.setHorizontalGroup(panelLayout.createSequentialGroup()
            .addGroup(panelLayout.createParallelGroup()
                .addComponent(nameLabel)
                .addComponent(fileTypeLabel)
                .addComponent(statusLabel)
                .addComponent(labelLabel)
            ).addGroup(panelLayout.createParallelGroup()
                .addComponent(nameWidget)
                .addComponent(fileTypeWidget)
                .addComponent(statusWidget)
                .addComponent(labelWidget)
            )
        );

        // The name, type and status widgets have min, preferred and max all set to their preferred
        // height, so they never stretch. The label tree is left at its own sizes, so unlike them
        // it can grow with the panel if its component allows.
        panelLayout.setVerticalGroup(panelLayout.createSequentialGroup()
            .addGroup(panelLayout.createParallelGroup()
                .addComponent(nameLabel)
                .addComponent(nameWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            ).addGroup(panelLayout.createParallelGroup()
                .addComponent(fileTypeLabel)
                .addComponent(fileTypeWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            ).addGroup(panelLayout.createParallelGroup()
                .addComponent(statusLabel)
                .addComponent(statusWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            ).addGroup(panelLayout.createParallelGroup()
                .addComponent(labelLabel)
                .addComponent(labelWidget)
            )
        );

        return panel;
    }
}
