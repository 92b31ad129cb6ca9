/*
 * Provides a toolbar toggle button that, through the given filter container, restricts the project
 * view to files marked in a FileSelectionModel. The ToggleFilterButton is handed a factory. Each
 * time the factory's create runs, it takes the collection getSelectedFiles returns at that moment
 * and wraps it in a new SelectionFilter, whose isApplicable tests membership in that collection.
 */
package com.mathworks.toolbox.slproject.project.extensions.util.fileselection;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.ToggleFilterButton;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Collection;

import javax.swing.JToggleButton;

import org.apache.commons.collections15.Factory;

public class ShowFileSelectionWidget implements ComponentBuilder
{

    private final MJToggleButton fShow;

    public ShowFileSelectionWidget(FilterContainer<File, ProjectManager, ProjectException> filterContainer, final FileSelectionModel selectionModel)
    {
        fShow = new ToggleFilterButton(filterContainer,
                                       new Factory<Filter<File, ProjectManager, ProjectException>>()
                                       {
                                           @Override
                                           public Filter<File, ProjectManager, ProjectException> create()
                                           {
                                               // Fetched when a filter is created, not when the
                                               // button is built, so each filter uses the selection
                                               // as it stands at its creation.
                                               Collection<File> selectedFiles = selectionModel.getSelectedFiles();
                                               return new SelectionFilter(selectedFiles);
                                           }
                                       },
                                       ControlIcon.CHECKBOX.getIcon()
        );

        fShow.setName("showSelectedFiles");
        fShow.setToolTipText(SlProjectResources.getString("interface.selection.showSelected"));

        // Gives the toggle the standard toolbar button appearance.
        MJToolBar.configureButton(fShow);
    }

    @Override
    public JToggleButton getComponent()
    {
        return fShow;
    }

    /**
     * Static, so each filter holds only its file collection and no reference to the widget.
     */
    private static class SelectionFilter implements Filter<File, ProjectManager, ProjectException>
    {

        private final Collection<File> fSelectedFiles;

        private SelectionFilter(Collection<File> selectedFiles)
        {
            fSelectedFiles = selectedFiles;
        }

        @Override
        public String getDescription()
        {
            return SlProjectResources.getString("interface.selection.filter");
        }

        @Override
        public boolean isApplicable(File entry, ProjectManager args) throws ProjectException
        {
            // Keeps a file only if it is in the captured collection, compared by File.equals, so
            // its path must be spelled the same way as the one stored in the model.
            return fSelectedFiles.contains(entry);
        }

        public String getDescription(Filter<File, ProjectManager, ProjectException> projectExceptionProjectExceptionFilter)
        {
            return null;
        }
    }
}
