/*
 * Keeps one combined filter over file search results in step with three user selections: labels,
 * project node statuses and file extensions. Each selection is held by a data handler, and
 * whenever any handler's contents are replaced, the container rebuilds its whole filter. The
 * entries within each handler are OR-ed, the three results are AND-ed, and an empty selection
 * matches everything. A refresh from any facet controller passed to the constructor clears all
 * three selections, rebuilding the filter each time, and then notifies each handler's listeners.
 */
package com.mathworks.toolbox.slproject.project.searching.filterbuilding;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding.OperatorFactory;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.AlwaysTrueFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.AndOperatorFactory;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.OrOperatorFactory;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.BasicFilterContainer;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueFileExtensionFilter;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class SearchDataResultsFilterContainer extends BasicFilterContainer<SearchData<File>, ProjectManager, ProjectException> {
    /**
     * AND joins the three handlers' parts, while OR joins the entries inside one handler.
     */
    private final OperatorFactory fAndOperatorFactory = new AndOperatorFactory();
    private final OperatorFactory fOrOperatorFactory = new OrOperatorFactory();
    /**
     * The handlers are inner classes so that their update can call this container's setFilter.
     */
    private final DataHandler<Label> fLabelDataHandler = new LabelDataHandler();
    private final DataHandler<UniqueProjectNodeStatus> fProjectNodeStatusDataHandler = new UniqueProjectNodeStatusDataHandler();
    private final DataHandler<UniqueFileExtensionFilter> fFileExtensionFilterDataHandler = new UniqueFileExtensionFilterDataHandler();

    /**
     * Creates the FilterContainer with no initial filters and builds its filter as results change.
     *
     * @param facetControllers the facet controllers producing the results that will be generated against
     */
    public SearchDataResultsFilterContainer(Collection<FacetController<?>> facetControllers) {
        // Starts with an always-true filter so that nothing is hidden before any selection is
        // made, which matches what the three empty handlers would build.
        setFilter(new AlwaysTrueFilter());
        addListeners(facetControllers);
    }

    private void addListeners(Collection<FacetController<?>> facetControllers) {
        for (FacetController<?> facetController : facetControllers) {
            facetController.addRefreshFacetChainListener(new FacetController.RefreshListener() {
                // The handlers are cleared one after another, and each clear rebuilds the
                // container filter, so after the third the filter matches everything again.
                // facetsCleared is passed through unchanged to each handler's listeners.
                public void refreshRequired(boolean facetsCleared) {
                    SearchDataResultsFilterContainer.this.fLabelDataHandler.refresh(facetsCleared);
                    SearchDataResultsFilterContainer.this.fProjectNodeStatusDataHandler.refresh(facetsCleared);
                    SearchDataResultsFilterContainer.this.fFileExtensionFilterDataHandler.refresh(facetsCleared);
                }
            });
        }
    }

    public DataHandler<Label> getLabelDataHandler() {
        return fLabelDataHandler;
    }

    public DataHandler<UniqueProjectNodeStatus> getProjectNodeStatusDataHandler() {
        return fProjectNodeStatusDataHandler;
    }

    public DataHandler<UniqueFileExtensionFilter> getFileExtensionFilterDataHandler() {
        return fFileExtensionFilterDataHandler;
    }

    /**
     * Example: labels {A, B}, status {S} and no extensions selected give ((A OR B) AND S) AND
     * always-true.
     */
    private void setFilter() {
        setFilter(generate(Arrays.asList(
                fLabelDataHandler.buildFilter(),
                fProjectNodeStatusDataHandler.buildFilter(),
                fFileExtensionFilterDataHandler.buildFilter()),
            fAndOperatorFactory));
    }

    /**
     * Shared storage, update and refresh logic for the three handlers, and subclasses supply only
     * buildFilter.
     */
    private abstract class BaseDataHandler<T> implements DataHandler<T> {
        /**
         * Copy-on-write lets listeners be added while a refresh broadcast is iterating.
         */
        private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
        /**
         * Starts as an empty set, and update swaps in the caller's collection as is rather than
         * copying it.
         */
        final AtomicReference<Collection<T>> fContents = new AtomicReference<Collection<T>>(new HashSet<T>());

        /**
         * Returns the stored collection itself: the caller's collection from the last update, or
         * the immutable empty set after a refresh.
         */
        public Collection<T> get() {
            return fContents.get();
        }

        public void update(Collection<T> newContents) {
            // Any change to one selection rebuilds the entire container filter from all three
            // handlers, not just this handler's part.
            fContents.set(newContents);
            setFilter();
        }

        public void addListener(Listener listener) {
            fListeners.add(listener);
        }

        public void refresh(boolean facetsCleared) {
            // The selection is cleared and the filter rebuilt before listeners hear of the
            // refresh, so they see the cleared state.
            update(Collections.<T>emptySet());
            broadcastRefresh(facetsCleared);
        }

        private void broadcastRefresh(boolean facetsCleared) {
            for (Listener listener : fListeners) {
                listener.refresh(facetsCleared);
            }
        }
    }

    private class LabelDataHandler extends BaseDataHandler<Label> {
        public Filter<SearchData<File>, ProjectManager, ProjectException> buildFilter() {

            // One SearchDataLabelFilter per selected label, OR-ed together, and no labels gives an
            // always-true part.
            return generate(ListTransformer.transform(fContents.get(), new SafeTransformer<Label, Filter<SearchData<File>, ProjectManager, ProjectException>>() {
                @Override
                public Filter<SearchData<File>, ProjectManager, ProjectException> transform(Label input) {
                    return new SearchDataLabelFilter(input);
                }
            }), fOrOperatorFactory);
        }
    }

    private class UniqueProjectNodeStatusDataHandler extends BaseDataHandler<UniqueProjectNodeStatus> {
        public Filter<SearchData<File>, ProjectManager, ProjectException> buildFilter() {
            return generate(ListTransformer.transform(fContents.get(), new SafeTransformer<UniqueProjectNodeStatus, Filter<SearchData<File>, ProjectManager, ProjectException>>() {
                @Override
                public Filter<SearchData<File>, ProjectManager, ProjectException> transform(UniqueProjectNodeStatus input) {
                    ProjectNodeStatus projectNodeStatus = input.getProjectNodeStatus();
                    // A wrapper without a status yields null instead of a filter.
                    return projectNodeStatus == null ? null : new SearchDataProjectStatusFilter(projectNodeStatus);
                }
            }), fOrOperatorFactory);
        }
    }

    private class UniqueFileExtensionFilterDataHandler extends BaseDataHandler<UniqueFileExtensionFilter> {
        public Filter<SearchData<File>, ProjectManager, ProjectException> buildFilter() {
            return generate(ListTransformer.transform(fContents.get(), new SafeTransformer<UniqueFileExtensionFilter, Filter<SearchData<File>, ProjectManager, ProjectException>>() {
                @Override
                public
                Filter<SearchData<File>, ProjectManager, ProjectException> transform(UniqueFileExtensionFilter input) {
                    FileExtensionFilter fileExtensionFilter = input.getFileExtensionFilter();
                    // A wrapper without an extension filter yields null instead of a filter.
                    return fileExtensionFilter == null ? null : new SearchDataFileTypeFilter(fileExtensionFilter);
                }
            }), fOrOperatorFactory);
        }
    }

    /**
     * Folds the filters left to right: [F1, F2, F3] becomes build(build(F1, F2), F3). An empty
     * collection gives always-true so that an empty selection does not restrict results, and a
     * single filter is returned unwrapped.
     */
    private static Filter<SearchData<File>, ProjectManager, ProjectException> generate(
            Collection<Filter<SearchData<File>,ProjectManager, ProjectException>> filters,
            OperatorFactory operatorFactory) {
        if (filters.isEmpty()) {
            return new AlwaysTrueFilter();
        }

        Filter<SearchData<File>,ProjectManager, ProjectException> result = null;
        for (Filter<SearchData<File>,ProjectManager, ProjectException> filter : filters) {
            if (result == null) {
                result = filter;
            } else {
                result = operatorFactory.build(result, filter);
            }
        }

        return result;
    }

    /**
     * Told after a handler's selection has been cleared by a facet refresh.
     */
    public interface Listener {
        void refresh(boolean facetsCleared);
    }

    /**
     * One selection as seen from outside: its current contents, a way to replace them, its part of
     * the filter, and refresh notification.
     */
    public interface DataHandler<T> {
        Collection<T> get();

        /**
         * Replaces the selection and immediately rebuilds the container's combined filter.
         */
        void update(Collection<T> newContents);

        /**
         * Builds only this handler's OR-combined part, which the container then ANDs with the
         * other parts.
         */
        Filter<SearchData<File>, ProjectManager, ProjectException> buildFilter();

        void addListener(Listener listener);

        /**
         * Clears the selection to the empty set, rebuilds the filter and then notifies this
         * handler's listeners.
         */
        void refresh(boolean facetsCleared);
    }
}
