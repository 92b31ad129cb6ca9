/*
 * Offers a project-status choice in a combo box and writes it into the CoreFilterBuilder. The list
 * holds a Disabled entry, shown as a localized "any", and then every ProjectNodeStatus value. On
 * each selection event, Disabled clears the status filter and a status sets a ProjectStatusFilter
 * for it.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.project.filtering.filters.ProjectStatusFilter;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ProjectStatusFilterWidget implements ComponentBuilder {
    private final JComboBox fList;
    private final CoreFilterBuilder fCoreFilterBuilder;

    public ProjectStatusFilterWidget(final CoreFilterBuilder filterBuilder) {
        this.fCoreFilterBuilder = filterBuilder;

        this.fList = new MJComboBox();

        fList.setName("filter.dialog.statusSelector");
        fList.setModel(createComboBoxModel());
        fList.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Reads the current selection rather than the event item, so the deselect and
                // select events of one change both apply the same choice.
                final Object selectedItem = fList.getSelectedItem();

                // Disabled and ProjectNodeStatus are different types, so at most one of these two
                // branches runs for an item.
                if (selectedItem instanceof Disabled) {
                    fCoreFilterBuilder.setProjectStatusFilter(null);
                }

                if (selectedItem instanceof ProjectNodeStatus) {
                    final ProjectNodeStatus projectNodeStatus = (ProjectNodeStatus) selectedItem;
                    final ProjectStatusFilter projectStatusFilter = new ProjectStatusFilter(projectNodeStatus);
                    fCoreFilterBuilder.setProjectStatusFilter(projectStatusFilter);
                }
            }
        });
    }

    private static ComboBoxModel createComboBoxModel() {
        final Collection<Object> allStatuses = new ArrayList<Object>();

        // The Disabled entry goes first, so it is selected at start; the builder has no status
        // filter until the user picks a status.
        allStatuses.add(new Disabled());
        allStatuses.addAll(Arrays.asList(ProjectNodeStatus.values()));

        return new DefaultComboBoxModel(allStatuses.toArray());
    }

    @Override
    public JComponent getComponent() { return fList; }

    /**
     * Marks the "no status filter" choice; only its type is checked, and toString gives the text
     * the combo box shows.
     */
    private static class Disabled {
        @Override
        public String toString() {
            return  SlProjectResources.getFilterString("filter.projectStatus.Any");
        }
    }
}
