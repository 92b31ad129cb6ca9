package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.searching.searchpanel.SearchPanel;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.ProjectFilesSearchingUI;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * A tool to search the project files using the search UI.
 */
public class SearchAction extends MJAbstractAction
{
    private final String fInitialSearch;
    private final ProjectUI fProjectUI;

    /**
     * Action that displays the project search user interface.
     *
     * @param projectUI  the project UI for which search is performed.
     * @param initialSearch  an initial value of the text box
     */
    public SearchAction(final ProjectUI projectUI, final String initialSearch)
    {
        super(SlProjectResources.getString("Tool.projectSearch.Label"));

        putValue(Action.SHORT_DESCRIPTION, SlProjectResources.getString("Tool.projectSearch.Description"));
        putValue(Action.SMALL_ICON, SlProjectIcons.getIcon("icon.find"));
        putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectFiles.Label"));
        putValue("Priority", 3.0);
        fProjectUI = projectUI;
        fInitialSearch = initialSearch;
    }

    /**
     * Action that displays the project search user interface.
     *
     * @param projectUI  the project UI for which search is performed.
     */
    public SearchAction(final ProjectUI projectUI)
    {
        // Opens the search with an empty text box.
        this(projectUI, "");
    }


    @Override
    public void actionPerformed(final ActionEvent ignore)
    {

        // A new search panel is built on every invocation, seeded with the initial text.
        final SearchPanel searchPanel = ProjectFilesSearchingUI.createPanel(fProjectUI.getProjectControlSet().getProjectManager(), fInitialSearch);

        final ProjectOverlayWindow search = fProjectUI.getOverlayPanel().newWindow(getClass());
        search.
            setTitle(SlProjectResources.getString("projectSearch.ui.title")).
            setContent(searchPanel).
            show();

        // Focus is requested on a later pass of the event queue, after show() has been processed,
        // so the search bar is already displayed when it asks for focus.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                searchPanel.requestFocusOnSearchBar();
            }
        });
    }
}
