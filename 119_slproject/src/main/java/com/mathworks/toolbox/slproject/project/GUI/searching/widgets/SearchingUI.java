package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.searching.controller.BasicFacetController;
import com.mathworks.toolbox.shared.computils.searching.controller.ConditionallyRefreshingFacetController;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetControllerListener;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.TitledSplitPane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.VerticalButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.BasicFileSearchBuilder;
import com.mathworks.toolbox.slproject.project.searching.FileSearch;
import com.mathworks.toolbox.slproject.project.searching.providers.ProjectFileSearchProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections15.Factory;

public class SearchingUI implements DisposableComponent {
    /**
     * Name of the root component.
     */
    public static final String NAME = "searchingUI";

    private final JPanel fRoot = new MJPanel();

    private final InProjectFilterComboBox fInProjectFilterComboBox;
    private final FileSearch fFileSearch;
    private final FacetPanel fFacetPanel;
    private final SearchBar fSearchBar;
    private final SearchResultsPalette fSearchResultsPalette;
    private final ProgressWidget fProgressWidget;
    private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance();

    /**
     * This parameter controls the initial configuration of the split pane. Specifically it says, the facet
     * panel gets this much of the horizontal space by default. If 0, then the facet panel will be collapsed
     * by default, if 1, then the facet panel will get all of the horizontal space by default.
     */
    private final static double HORIZONTAL_FRACTION = 0;


    public SearchingUI(final ProjectManager projectManager, final String findWhat) {
        // fRoot is already set by its field initializer here, so errors are reported against the
        // root panel.
        final ExceptionHandler handler = ProjectExceptionHandler.generateCompUtilsHandler(fRoot);
        final ProjectFileSearchProvider projectFileSearchProvider = new ProjectFileSearchProvider(projectManager, handler);
        // We set up the in project controller to be an instance of ConditionallyRefreshingFacetController
        // so that refreshes don't occur when the search string is blank. More specifically, the
        // in project controller is set to (by default) NOT refresh if and only if the search string
        // is empty.
        final BasicFacetController<String> stringFacetController = new BasicFacetController<String>("");
        // Because the initial value is true, project files are listed by default.
        final FacetController<Boolean> inProjectController = new ConditionallyRefreshingFacetController<Boolean>(true, new Factory<Boolean>() {
            public Boolean create() {
                return !stringFacetController.getParameter().isEmpty();
            }
        });
        inProjectController.addFacetControllerListener(new FacetControllerListener<Boolean>() {
            @Override
            public void parameterChanged(Boolean parameter) {
                // Each change to the in-project parameter switches whether the provider lists
                // project files.
                projectFileSearchProvider.setListProjectFiles(parameter);
            }

            @Override
            public void enabledFlagChanged(boolean isEnabled) {
            }
        });
        // The search must be built before the widgets, because each of them reads its controllers
        // or results from fFileSearch.
        this.fFileSearch = new BasicFileSearchBuilder(projectManager, handler).
            setStringController(stringFacetController).
            setSearchProvider(projectFileSearchProvider).
            setInProjectFacetController(inProjectController).
            build();
        // Passing false makes the result nodes non-selectable.
        this.fSearchResultsPalette = SearchResultsPalette.create(projectManager, fFileSearch, false);
        this.fInProjectFilterComboBox = new InProjectFilterComboBox(fFileSearch.getInProjectController());
        this.fFacetPanel = new FacetPanel(projectManager, fFileSearch);
        this.fSearchBar = new SearchBar(fFileSearch.getStringController(), findWhat);
        // The progress widget takes the palette, so the palette has to be created first.
        this.fProgressWidget = new ProgressWidget(fFileSearch, fSearchResultsPalette);
        // Layout must run last because the layout methods read every widget field assigned above.
        layoutWidget();
        fRoot.setName(NAME);
    }

    public boolean requestFocusOnSearchBar() {
        return fSearchBar.requestFocusInWindow();
    }

    private void layoutWidget() {
        final JComponent leftPanel = layoutLeftPane();
        final JComponent rightPanel = layoutRightPane();
        final BorderLayout layout = new BorderLayout();
        fRoot.setLayout(layout);
        final JSplitPane splitPane = layoutSplitPane(leftPanel, rightPanel, HORIZONTAL_FRACTION);
        fRoot.add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Lays out the search bar, progress widget, and search results in the right panel.
     *
     * @return the constructed right pane.
     */
    private JComponent layoutRightPane() {
        final JComponent rightComp = new MJPanel();
        rightComp.setBorder(new EmptyBorder(2, 2, 2, 2));
        rightComp.setLayout(new BorderLayout());
        final JComponent searchBar = layoutSearchBarPanel();
        final JComponent resultsComp = fSearchResultsPalette.getComponent();
        rightComp.add(searchBar, BorderLayout.NORTH);
        rightComp.add(resultsComp, BorderLayout.CENTER);
        return rightComp;
    }

    /**
     * Lays out the in-project filter combobox and the search bar at the top of the searching UI.
     *
     * @return the constructed search bar.
     */
    private JComponent layoutSearchBarPanel() {
        final JComponent searchBarContainer = new MJPanel();

        searchBarContainer.setBorder(new EmptyBorder(5, 0, 0, 0));
        searchBarContainer.setLayout(new BorderLayout());

        final JComponent inSearchBarOne = new MJPanel();
        inSearchBarOne.setLayout(new BorderLayout());

        final JComponent inSearchBarTwo = new MJPanel();
        inSearchBarTwo.setLayout(new BorderLayout());

        final JComponent searchBar = fSearchBar.getComponent();
        final JComponent inProjectSelect = fInProjectFilterComboBox.getComponent();
        final JComponent progressWidget = fProgressWidget.getComponent();

        inSearchBarOne.add(inProjectSelect, BorderLayout.WEST);
        inSearchBarOne.add(searchBar, BorderLayout.CENTER);

        inSearchBarTwo.add(progressWidget, BorderLayout.CENTER);
        final DisposableBusyAffordance busyAffordance = fBusyAffordance;
        inSearchBarTwo.add(busyAffordance.getComponent(), BorderLayout.EAST);

        searchBarContainer.add(inSearchBarOne, BorderLayout.NORTH);
        searchBarContainer.add(inSearchBarTwo, BorderLayout.SOUTH);

        return searchBarContainer;
    }


    /**
     * Lays out the facet panel (via fFacetPanel).
     *
     * @return the constructed left pane.
     */
    private JComponent layoutLeftPane() {
        final JComponent leftPaneContainer = new MJPanel();
        leftPaneContainer.setBorder(new EmptyBorder(2, 2, 2, 2));
        leftPaneContainer.setLayout(new BorderLayout());
        leftPaneContainer.add(fFacetPanel.getComponent(), BorderLayout.CENTER);
        return leftPaneContainer;
    }


    /**
     * Places the leftPane and rightPane in a titled split pane.
     *
     * @param leftPane            The left component.
     * @param rightPane           The right component
     * @param horizontalFraction  The proportion of space given to leftPane by default.
     * @return the constructed split pane.
     */
    private static JSplitPane layoutSplitPane(final JComponent leftPane, final JComponent rightPane, final double horizontalFraction) {
        // A zero minimum size lets the divider move fully left, which the default fraction of 0
        // requires in order to collapse the facet panel.
        leftPane.setMinimumSize(new Dimension(0, 0));

        // The button sits at the bottom of a BorderLayout container.
        final JButton button = new VerticalButton(SlProjectResources.getString("projectSearch.ui.facetPanel.title"));
        final JComponent buttonContainer = new MJPanel(new BorderLayout());
        buttonContainer.add(button, BorderLayout.SOUTH);

        final JSplitPane splitPane = new TitledSplitPane(leftPane, rightPane, buttonContainer, TitledSplitPane.Orientation.LEFT);
        // With HORIZONTAL_FRACTION at 0, the facet panel starts collapsed and only the vertical
        // button shows.
        splitPane.setDividerLocation(horizontalFraction);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clicking the button opens the facet panel to one fifth of the width, whatever
                // the initial fraction was.
                splitPane.setDividerLocation(0.2);
            }
        });
        return splitPane;
    }

    /**
     * Gets the root component.
     *
     * @return the JPanel
     */
    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Dispose method to be called when this searching UI is about to be removed.
     */
    public void dispose() {
        // The widgets built on fFileSearch are disposed before the search itself.
        fInProjectFilterComboBox.dispose();
        fFacetPanel.dispose();
        fBusyAffordance.dispose();
        fFileSearch.dispose();
    }
}
