/*
 * Builds a file search over the project. An in-project Boolean controller drives two things:
 * whether ProjectFileSearchProvider lists project files, and the root InProjectFilteringFacet. The
 * searchers from SearcherFacetProvider are given that root facet. The same search-term controller
 * is used in three places: it decides whether the in-project controller refreshes, it feeds the
 * searchers, and it becomes the builder's search term controller. The result is a
 * BasicSearchBuilder that callers can still adjust before build.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainSearchDataCollatorContainer;
import com.mathworks.toolbox.cmlinkutils.searching.controller.BasicFacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.ConditionallyRefreshingFacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetControllerListener;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchConstants;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPoolFactory;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.filteringfacets.InProjectFilteringFacet;
import com.mathworks.toolbox.slproject.project.searching.providers.ProjectFileSearchProvider;
import com.mathworks.toolbox.slproject.project.searching.searchers.SearcherFacetProvider;

import java.io.File;

import org.apache.commons.collections15.Factory;

/**
 * Static factory methods to create search builders which find all files in the
 * project
 */
public class BasicFileSearchBuilder {

    private BasicFileSearchBuilder() {
    }

    public static SearchBuilder<File, File> create(final ProjectManager projectManager,
                                                   final ExceptionHandler exceptionHandler) {
        // Starts with an empty search term, so the in-project controller does not refresh until
        // the user types something.
        return create(projectManager, new BasicFacetController<>(""), exceptionHandler);
    }

    public static SearchBuilder<File, File> create(final ProjectManager projectManager,
                                                   final FacetController<String>  stringFacetController,
                                                   final ExceptionHandler exceptionHandler) {
        // The initial parameter is true. The factory is asked each time whether a refresh should
        // happen, and it reads the term live from stringFacetController.
        final FacetController<Boolean> inProjectController = new ConditionallyRefreshingFacetController<>(true, new Factory<Boolean>() {
            @Override
            public Boolean create() {
                // Only refresh when a search term has been entered
                return !stringFacetController.getParameter().isEmpty();
            }
        });

        final ProjectFileSearchProvider searchProvider = new ProjectFileSearchProvider(projectManager, exceptionHandler);
        // Each in-project parameter change is forwarded to the provider, so its input matches the
        // combo box. Enabled-flag changes are ignored.
        inProjectController.addFacetControllerListener(new FacetControllerListener<Boolean>() {
            @Override
            public void parameterChanged(Boolean parameter) {
                searchProvider.setListProjectFiles(parameter);
            }

            @Override
            public void enabledFlagChanged(boolean enabled) {
            }
        });

        final InProjectFilteringFacet rootFacet = InProjectFilteringFacet.create(inProjectController, projectManager);
        new SearcherFacetProvider(stringFacetController, projectManager).provide(rootFacet);

        // The two controllers are set on the builder because its defaults are fresh, unconnected
        // controllers. Without these calls the search would not react to the controllers wired
        // above.
        return new BasicSearchBuilder<>(new FacetChainSearchDataCollatorContainer<>(SearchConstants.FILE_NAME_GENERATOR),
                                        searchProvider,
                                        new ConsumerThreadPoolFactory(exceptionHandler),
                                        rootFacet)
                .setSearchTermController(stringFacetController)
                .setComboBoxFacetController(inProjectController);
    }
}
