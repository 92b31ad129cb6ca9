/*
 * Wires the whole project file search and the panel that shows it. Two controllers carry user
 * input: a string controller for the search term and a Boolean one for the project-files-only
 * scope. These feed the search provider, an in-project filtering facet, a shared results filter
 * and a collator, and a builder combines them into one Search behind a broadcasting decorator. The
 * anonymous SearchPanelFactory builds every part of the panel from that same search and filter, so
 * all widgets share one state. The deferred exception handler is created first, passed to the
 * provider, thread pool factory and collator, and bound to the panel's component last.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainSearchDataCollatorContainer;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FilteredSearchResultsFacetChainCollatorDecorator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.BasicFacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.ConditionallyRefreshingFacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetControllerListener;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchConstants;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPoolFactory;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.searching.searchpanel.SearchPanel;
import com.mathworks.toolbox.slproject.project.GUI.searching.searchpanel.SearchPanelFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.BasicSearchBuilder;
import com.mathworks.toolbox.slproject.project.searching.BroadcastingSearchDecorator;
import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.project.searching.SearchBuilder;
import com.mathworks.toolbox.slproject.project.searching.filterbuilding.SearchDataResultsFilterContainer;
import com.mathworks.toolbox.slproject.project.searching.filteringfacets.InProjectFilteringFacet;
import com.mathworks.toolbox.slproject.project.searching.providers.ProjectFileSearchProvider;
import com.mathworks.toolbox.slproject.project.searching.searchers.SearcherFacetProvider;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.collections15.Factory;

/**
 * A class for creating a searching UI which
 * accepts user input
 * and displays the results
 * of a search for files in a
 * {@link ProjectManager}.
 */
public class ProjectFilesSearchingUI {

    public static final String NAME = "searchingUI";

    /**
     * Only the static createPanel is used, so there are no instances.
     */
    private ProjectFilesSearchingUI() {}

    /**
     * Create a new UI for searching for
     * files.
     * @param projectManager the project manager
     *                       for which files
     *                       will be retrieved.
     * @param statusBarText  the text passed to
     *                       the search panel.
     * @return the searching UI
     */
    public static SearchPanel createPanel(
        final ProjectManager projectManager,
        final String statusBarText
    ) {
        // Created before any component exists, so it can be handed to the provider, thread pool
        // factory and collator now and bound to the panel at the end.
        final DeferredComponentExceptionHandler exceptionHandler
            = new DeferredComponentExceptionHandler();

        // The search term starts as the empty string.
        final BasicFacetController<String> stringController
            = new BasicFacetController<String>("");

        // The scope starts as true, project files only. The factory is the controller's condition
        // and holds only while the search term is non-empty, e.g. false at startup with "".
        final FacetController<Boolean> comboBoxController
            = new ConditionallyRefreshingFacetController<>(
            true,
            new Factory<Boolean>() {
                @Override
                public Boolean create() {
                    return !stringController.getParameter().isEmpty();
                }
            }
        );

        final ProjectFileSearchProvider searchProvider
            = new ProjectFileSearchProvider(projectManager, exceptionHandler);

        // Scope changes go straight into the provider, so it lists project files for true and all
        // files for false.
        comboBoxController.addFacetControllerListener(new FacetControllerListener<Boolean>() {

            @Override
            public void parameterChanged(Boolean newParameter) {
                searchProvider.setListProjectFiles(newParameter);
            }

            @Override
            public void enabledFlagChanged(boolean newFlag) {
                // No op
            }
        });

        final InProjectFilteringFacet inProjectFilter
            = InProjectFilteringFacet.create(
            comboBoxController,
            projectManager
        );

        final SearcherFacetProvider searcherUINotifier
            = new SearcherFacetProvider(
            stringController,
            projectManager
        );

        // The in-project facet is handed to the searcher facet provider, which is built on the
        // term controller.
        searcherUINotifier.provide(inProjectFilter);

        // One filter over both controllers, shared by the collator, the builder and the facet
        // panel, so all three apply the same term and scope.
        final SearchDataResultsFilterContainer facetChainFilter
            = new SearchDataResultsFilterContainer(
            Arrays.<FacetController<?>>asList(
                stringController,
                comboBoxController
            )
        );

        final FilteredSearchResultsFacetChainCollatorDecorator filteredFacetCollator
            = new FilteredSearchResultsFacetChainCollatorDecorator(
            new FacetChainSearchDataCollatorContainer(SearchConstants.FILE_NAME_GENERATOR),
            projectManager,
            facetChainFilter,
            exceptionHandler
        );

        // The builder gets the collator, provider, a thread pool factory reporting to the shared
        // handler, and the in-project facet. The chained setters then add the filter and both
        // controllers.
        final SearchBuilder projectFileSearchBuilder = new BasicSearchBuilder<>(
            filteredFacetCollator,
            searchProvider,
            new ConsumerThreadPoolFactory(exceptionHandler),
            inProjectFilter
        ).setFilter(
            facetChainFilter
        ).setSearchTermController(
            stringController
        ).setComboBoxFacetController(
            comboBoxController
        );

        // Built once per panel. The results palette, combo box, progress widget and search bar all
        // use this same decorated search.
        final Search<File> search = new BroadcastingSearchDecorator<File>(
            projectFileSearchBuilder.build()
        );

        // Each method builds a new component, but all of them share the search, the collator and
        // the filter created above.
        final SearchPanelFactory<File> searchUIFactory = new SearchPanelFactory<File>() {

            @Override
            public DisposableComponent createFacetPanel() {
                return new FacetPanel(
                    projectManager,
                    filteredFacetCollator,
                    facetChainFilter
                );
            }

            @Override
            public DisposableComponent createSearchResultsPalette() {
                return SearchResultsPalette.create(projectManager, search, false);
            }

            @Override
            public DisposableComponent createFilterComboBox() {
                return new InProjectFilterComboBox(
                    search.getComboBoxController()
                );
            }

            @Override
            public DisposableComponent createProgressWidget() {
                return FileSearchProgressWidget.create(search);
            }

            @Override
            public SearchBar createSearchBar(String statusBarText) {
                return new SearchBar(
                    search.getStringController(),
                    statusBarText
                );
            }
        };

        final SearchPanel searchPanel = new SearchPanel(
            searchUIFactory,
            statusBarText
        );

        // Errors raised earlier, during setup, can now be reported against the finished panel.
        exceptionHandler.setComponent(searchPanel.getComponent());
        // The name lets the panel's component be looked up by name.
        searchPanel.getComponent().setName(NAME);

        return searchPanel;
    }
}
