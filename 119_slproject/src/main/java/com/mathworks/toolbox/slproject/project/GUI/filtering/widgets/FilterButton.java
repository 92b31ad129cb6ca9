/*
 * Builds a square toolbar button that opens a filter builder dialog on every click. The chosen
 * filter is stored in the given FilterContainer unless the user cancelled. Each click makes a new
 * FilterBuilderDialog, because a dialog disposes itself when it closes.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.filtering.FilterBuilderDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;

public class FilterButton implements ComponentBuilder {
    private final MJButton fFilterButton;

    public FilterButton(final FilterContainer<File, ProjectManager, ProjectException> filterContainer,
                        final ProjectManager project) {
        fFilterButton = new MJButton(SlProjectIcons.getIcon("icon.filter"));

        fFilterButton.setToolTipText(SlProjectResources.getString("filter.button.tooltip"));
        fFilterButton.setName("slproject.filter.filterButton");

        // Sets the width to the preferred height to make a square button, e.g. a preferred height
        // of 24 gives a 24 by 24 button.
        final int height = fFilterButton.getPreferredSize().height;
        fFilterButton.setPreferredSize(new Dimension(height, height));
        fFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The button itself is the dialog's view context.
                final FilterBuilderDialog filterBuilderGUI = new FilterBuilderDialog(project, getComponent());
                final Filter<File, ProjectManager, ProjectException> filter = filterBuilderGUI.createFilter();
                // Tests wasCancelled rather than null, so a null filter from an applied dialog is
                // still passed to the container.
                if (!filterBuilderGUI.wasCancelled()) {
                    filterContainer.setFilter(filter);
                }
            }
        });

        // Applies the toolbar button styling after the size and listener are set.
        MJToolBar.configureButton(fFilterButton);
    }

    @Override
    public JComponent getComponent() { return fFilterButton; }
}
