/*
 * Builds a combo box that switches a file filter container between showing all files and only
 * project files. Each entry pairs a filter with a label. Choosing an entry pushes that entry's
 * filter into the container. A listener on the container, added in newInstanceFor, re-selects the
 * entry whose filter class matches the container's current filter, so the combo box follows filter
 * changes made elsewhere.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.prefilters;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.AlwaysTrueFilter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.InProjectFilter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * ProjectPreFilterControl is a control for configuring pre-filters.
 */
public class ProjectPreFilterControl implements ComponentBuilder
{
   /**
    * The shared static ENTRIES list backs every instance's combo box, so all controls offer the
    * same two choices in the same order.
    */
   private final JComboBox<FilterEntry> fFilterControl = new MJComboBox(ENTRIES);

    public static final String ALL_FILES_LABEL = 
                        SlProjectResources.getString("interface.project.allFiles");
    public static final String PROJECT_FILES_LABEL = 
                        SlProjectResources.getString("interface.project.projectFiles");    

    /**
     * Entries are matched by filter class alone, so this list should hold at most one filter of
     * each class; otherwise the first entry of a class would always win in updateView.
     */
    private static final List<FilterEntry> ENTRIES = Arrays.asList(
                        new FilterEntry(new AlwaysTrueFilter<File, ProjectManager, ProjectException>(), ALL_FILES_LABEL),
                        new FilterEntry(new InProjectFilter(), PROJECT_FILES_LABEL));


    /**
     * Create a new {@code ProjectPreFilterControl} for a given
     * {@code FilterContainer<File, ProjectManager, ProjectException>}.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private ProjectPreFilterControl(final FilterContainer<File, ProjectManager, ProjectException> filterContainer)
    {
        // The selection is synced before the item listener is attached, so setting the initial
        // selection does not write a filter back into the container.
        updateView(filterContainer);

        fFilterControl.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged( final ItemEvent itemEvent )
                {
                    FilterEntry selectedEntry  = (FilterEntry)itemEvent.getItem();
                    // The container is given the entry's own shared filter object, not a copy, so
                    // every control hands out the same instance for a choice.
                    filterContainer.setFilter(selectedEntry.getFilter());
                }
            }
        );
        // Pinning the minimum size to the preferred size keeps layouts from shrinking the box
        // below its widest label.
        fFilterControl.setMinimumSize(fFilterControl.getPreferredSize());
        fFilterControl.setName("prefilter.projectFiles");
       
    }


    public static ProjectPreFilterControl newInstanceFor(
                                             final FilterContainer<File, ProjectManager, ProjectException> filterContainer)
    {

        final ProjectPreFilterControl projectPreFilterControl = new ProjectPreFilterControl(filterContainer);
        
        // Attached after construction so later container changes reselect the matching entry; the
        // listener keeps a reference to the control for as long as it stays registered.
        filterContainer.add(
            new FilterContainer.Listener()
            {
                public void filterChanged()
                {
                    projectPreFilterControl.updateView(filterContainer);
                }
            }
        );
        return projectPreFilterControl;
    }


    /**
     * For the given {@code FilterContainer<File, ProjectManager, ProjectException>}, update the view to display:
     * * The Entry corresponding to the Filter type of Set Filter for the given FilterContainer
     * * The "AllFiles" Entry if no Filter is set
     */
    private void updateView(
             final FilterContainer<File, ProjectManager, ProjectException> container)
    {
        Filter<File, ProjectManager, ProjectException> filter = container.getFilter();
        // A missing filter is treated as an always-true filter, so a container with no filter
        // shows the all-files entry.
        if (filter == null) 
        {
            filter = new AlwaysTrueFilter<File, ProjectManager, ProjectException>();
        }

        FilterEntry matchingEntry = null;
        for (FilterEntry entry : ENTRIES)
        {
            if (match(filter, entry.getFilter()))
            {
                matchingEntry = entry;
                break;
            }
        }
        // If no entry's filter has the same class as the container's filter, matchingEntry stays
        // null and null is passed as the selection.
        fFilterControl.setSelectedItem(matchingEntry);
    }

    public JComponent getComponent()
    {
        return fFilterControl;
    }
      
    /**
     * Checks whether two filters are of the same class.
     *
     * @param toShow Filter - filter to match to
     * @param filter Filter - filter tested to match
     * @return boolean
     */
    private static boolean match(final Filter<File, ProjectManager, ProjectException> toShow, 
                                 final Filter<File,ProjectManager,ProjectException>   filter)
    {
        // Only runtime classes are compared, so two InProjectFilter objects always match however
        // they were built.
        return toShow.getClass().equals(filter.getClass());
    }

    /**
     * Tuple representing a filter entry for display in the UI
     */
    private static class FilterEntry
    {
        private final Filter<File, ProjectManager, ProjectException> iFilter;
        private final String iName;

        FilterEntry(final Filter<File, ProjectManager, ProjectException> filter, final String name )
        {
            iFilter = filter;
            iName = name;
        }
        Filter<File, ProjectManager, ProjectException> getFilter()
        {
            return iFilter;
        }

        public String toString()
        {
            // The combo box shows each entry as the text returned here, so this label is what the
            // user sees.
            return iName;
        }
    }

}
