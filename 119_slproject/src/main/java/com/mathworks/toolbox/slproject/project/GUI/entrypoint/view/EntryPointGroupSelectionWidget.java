/*
 * Offers the project's entry point groups in a drop-down, with a "no group" entry first, and
 * writes the selected group into the shared entry point. The group list is fetched and sorted on
 * the ProjectExecutor thread, then the combo box model is rebuilt on the Swing event thread. A
 * project listener reloads the list whenever entry points change; it is registered in initialize
 * and removed only in dispose, so dispose must be called to stop reloads. A flag makes updateView
 * ignore calls that arrive while the list is being rebuilt.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.NullEntryPointGroup;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A drop down box that lists all the current entry point groups in the project, plus one
 * nullable element (to account for the fact that the group isn't required)
 */
public class EntryPointGroupSelectionWidget extends EntryPointViewWidget
                                            implements DisposableComponent
{
    private final JComboBox<EntryPointGroup> fComboBox;
    private final EntryPointManager fEntryPointManager;
    private final ExceptionHandler fExceptionHandler;
    private final MutableEntryPoint fEntryPoint;
    /**
     * False only while setGroups runs on the event thread, so updateView calls arising from the
     * rebuild itself (for example the selection change writing a group into the entry point) do
     * not schedule another reload.
     */
    private volatile boolean fRespondToUpdates = true;

    private final ProjectEventsListener fProjectListener;
    private final ProjectManager fProjectManager;

    private EntryPointGroupSelectionWidget(EntryPointDataModel entryPoint,
                                           ProjectManager projectManager,
                                           ExceptionHandler exceptionHandler)
    {
        super(entryPoint);

        fComboBox = new MJComboBox();
        fComboBox.setName("EntryPointGroupSelector");
        fProjectManager = projectManager;

        fEntryPointManager = projectManager.getEntryPointManager();
        fExceptionHandler = exceptionHandler;
        fEntryPoint = entryPoint;

        // Every entry point change in the project triggers a full reload of the group list.
        fProjectListener = new AbstractProjectEventsListener()
        {
            @Override
            public void entryPointsChanged()
            {
                updateGroups();
            }
        };

        // The selection listener is attached in the constructor, before initialize, so it is in
        // place for the first model built by setGroups.
        handleSelection();
    }

    /**
     * Registers the project listener before the base initialize runs.
     */
    @Override
    protected void initialize()
    {
        handleGroupChanges();
        super.initialize();
    }

    @Override
    public void dispose()
    {
        fProjectManager.removeListener(fProjectListener);
        super.dispose();
    }

    private void handleGroupChanges()
    {
        fProjectManager.addListener(fProjectListener);
    }

    @Override
    protected void updateView()
    {
        if (!fRespondToUpdates)
            return;
        updateGroups();
    }

    private void handleSelection()
    {
        fComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The selected item is one of the wrapped copies built in setGroups, or null if
                // nothing is selected, and is passed to setGroup as is.
                EntryPointGroup selectedItem
                    = (EntryPointGroup) fComboBox.getSelectedItem();

                fEntryPoint.setGroup(selectedItem);
            }
        });
    }

    private void updateGroups()
    {
        // Fetching and sorting run on the project executor; only setGroups is posted to the event
        // thread.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    final ArrayList<EntryPointGroup> groups
                        = new ArrayList(fEntryPointManager.getEntryPointGroups());
                    Collections.sort(groups, new Comparator<EntryPointGroup>()
                    {
                        public int compare(EntryPointGroup entryPointGroupA,
                                           EntryPointGroup entryPointGroupB)
                        {
                            // String.compareTo is case-sensitive, so a group named "Zeta" sorts
                            // before "alpha" because 'Z' (90) is below 'a' (97).
                            return entryPointGroupA.getName().compareTo(entryPointGroupB.getName());
                        }
                    });

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fRespondToUpdates = false;
                            try
                            {
                                setGroups(groups);
                            }
                            finally
                            {
                                fRespondToUpdates = true;
                            }
                        }
                    });
                }
                catch (ProjectException ex)
                {
                    // If fetching fails the combo box keeps its current model and the error goes
                    // to the shared handler.
                    fExceptionHandler.handle(ex);
                }
            }
        });
    }

    /**
     * Must run on the event thread because it replaces the combo box model.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void setGroups(Collection<EntryPointGroup> entryPointGroups)
    {
        Collection<EntryPointGroup> toTransform = new ArrayList<EntryPointGroup>();
        // The null group is added first so "no group" is always at index 0, ahead of the sorted
        // groups.
        toTransform.add(new NullEntryPointGroup());
        toTransform.addAll(entryPointGroups);

        Collection<EntryPointGroup> transform
            = ListTransformer.transform(toTransform,
                                        new SafeTransformer<EntryPointGroup, EntryPointGroup>()
        {
            public EntryPointGroup transform(final EntryPointGroup value)
            {
                // Each group is wrapped so that toString returns its name, which is what the combo
                // box displays for each item.
                return new EntryPointGroupDefinition(value)
                {
                    @Override
                    public String toString()
                    {
                        return value.getName();
                    }
                };
            }
        });

        EntryPointGroup[] shortcutGroups
            = transform.toArray(new EntryPointGroup[transform.size()]);

        // A DefaultComboBoxModel built from a non-empty array selects its first item, here the
        // null group.
        fComboBox.setModel(new DefaultComboBoxModel(shortcutGroups));

        EntryPointGroup entryPointGroup = fEntryPoint.getGroup();
        // With no group on the entry point, the null-group entry selected by the new model stays
        // selected.
        if (entryPointGroup == null)
            return;

        final int index = getIndexOf(entryPointGroup, transform);
        fComboBox.setSelectedIndex(index);
    }

    /**
     * Matches by name rather than identity, since the list holds wrapped copies. For items [none,
     * "A", "B"] and a target named "B" it returns 2; when no name matches it returns 0, the
     * null-group entry.
     */
    private int getIndexOf(EntryPointGroup target, Collection<EntryPointGroup> groups)
    {
        int index = 0;
        for (EntryPointGroup entryPointGroup : groups)
        {
            if (entryPointGroup.getName().equals(target.getName()))
                return index;
            index++;
        }
        return 0;
    }

    public static EntryPointGroupSelectionWidget newInstance(EntryPointDataModel entryPoint,
                                                             ProjectManager projectManager,
                                                             ExceptionHandler exceptionHandler)
    {
        EntryPointGroupSelectionWidget widget
            = new EntryPointGroupSelectionWidget(entryPoint, projectManager, exceptionHandler);
        widget.initialize();
        return widget;
    }

    public JComponent getComponent()
    {
        return fComboBox;
    }
}
