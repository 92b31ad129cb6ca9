package com.mathworks.toolbox.slproject.project.filtering.filterbuilding;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding.OperatorFactory;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.AndOperatorFactory;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.NotOperator;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.OrOperator;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.OrOperatorFactory;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.LabelFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract class to form an filters for File Filtering
 */
public abstract class AbstractFilterBuilder {
    /*
        Listeners informed when the configuration of this builder changes
     */
    protected final Collection<Listener> fListeners = new CopyOnWriteArrayList<>();
    /*
     Other variables that are common to all filters
     */
    protected final AtomicBoolean fApplyNot = new AtomicBoolean(false);
    /**
     * Collated filters are joined with AND unless a different factory is set, so by default a file
     * must pass every filter.
     */
    protected final AtomicReference<OperatorFactory> fOperatorFactory = new AtomicReference<>(new AndOperatorFactory());
    /**
     * Starts as null, and null is treated like an empty collection, so no label filtering happens
     * until setLabelFilter is called.
     */
    protected final AtomicReference<Collection<LabelFilter>> fLabelFilters = new AtomicReference<>();

    /**
     * Builds a filter that joins all the filters together using the given operator.
     *
     * @param filters the filters to be joined together.
     * @param operator the factory for the operator used to join the filters.
     * @return the generated filter, or null if no filters were specified.
     */
    protected static Filter<File, ProjectManager, ProjectException> joinWithOperator(final Collection<Filter<File, ProjectManager, ProjectException>> filters, final OperatorFactory operator) {
        // Left fold: for filters A, B and C the result is op(op(A, B), C). An empty collection
        // returns null, and a single filter is returned as it is.
        Filter<File, ProjectManager, ProjectException> starterFilter = null;
        for (Filter<File, ProjectManager, ProjectException> filter : filters) {
            if (starterFilter == null) {
                starterFilter = filter;
            } else {
                // Iteration order of the collection decides how the operators nest.
                starterFilter = operator.build(starterFilter, filter);
            }
        }
        return starterFilter;
    }

    /*
     Protected methods to add filters to the collection to be joined - these will be used by the subclasses
     */

    /**
     * Adds the given filter to the list, providing it's not null
     *
     * @param list   the current filter list
     * @param filter the filter to add
     */
    protected static void addTo(final Collection<Filter<File, ProjectManager, ProjectException>> list, final AtomicReference<Filter<File, ProjectManager, ProjectException>> filter) {
        final Filter<File, ProjectManager, ProjectException> val = filter.get();
        if (val != null) {
            list.add(val);
        }
    }

    /**
     * Filters derived from labels and their categories require a special case: labels of the same category are OR-ed
     * together into one filter per category. For example if you are filtering on 2 categories: 'Priority:Low,Medium'
     * and 'What I Like: Socks,Tea' - this adds the filters (Low OR Medium) and (Socks OR Tea) to the list
     */
    protected static void addLabelFiltersTo(final Collection<Filter<File, ProjectManager, ProjectException>> list, final AtomicReference<Collection<LabelFilter>> labelList) {
        final Collection<LabelFilter> theFilters = labelList.get();
        // A null or empty label collection leaves the list unchanged.
        if (theFilters == null || theFilters.isEmpty()) {
            return;
        }
        // Grouping uses the category name, so labels from categories that share a name end up in
        // one OR group.
        final Map<String, Filter<File, ProjectManager, ProjectException>> categorizedFilters = new HashMap<>();
        for (final LabelFilter labelFilter : theFilters) {
            final String categoryName = labelFilter.getLabel().getCategory().getName();
            final Filter<File, ProjectManager, ProjectException> currentFilter = categorizedFilters.get(categoryName);
            final Filter<File, ProjectManager, ProjectException> newFilter;
            if (currentFilter == null) {
                newFilter = labelFilter;
            } else {
                // For example, labels Low, Medium and High in Priority give Or(Or(Low, Medium),
                // High).
                newFilter = new OrOperator(currentFilter, labelFilter);
            }
            categorizedFilters.put(categoryName, newFilter);

        }
        // HashMap order is not fixed, so the per-category filters are appended in no set order.
        for (final Filter<File, ProjectManager, ProjectException> filter : categorizedFilters.values()) {
            list.add(filter);
        }

    }

    /**
     * Adds the given collection of filters as one filter with ORs to the given list, provided it is not null or empty
     *
     * @param list   the current filter list
     * @param filter the collection of filters to join and use as one filter
     */
    protected static void addFilterCollectionTo(final Collection<Filter<File, ProjectManager, ProjectException>> list, final AtomicReference<Collection<Filter<File, ProjectManager, ProjectException>>> filter) {
        final Collection<Filter<File, ProjectManager, ProjectException>> coll = filter.get();
        if (coll != null && !coll.isEmpty()) {
            // The whole collection becomes one ORed entry, so the outer operator sees it as a
            // single filter.
            list.add(joinWithOperator(coll, new OrOperatorFactory()));
        }
    }

    /**
     * Adds a Listener to this object to listen for update events
     * @param listener the listener to add
     */
    public void addListener(final Listener listener) {
        // The same listener added twice is notified twice.
        fListeners.add(listener);
    }

    /**
     * Generates an appropriate filter based on the parameters of this object.  May return null if nothing satisfies the criteria.
     * @return the generated filter
     */
    public Filter<File, ProjectManager, ProjectException> generate() {
        final Collection<Filter<File, ProjectManager, ProjectException>> filters = collateFilters();
        // With no filters this is null. NOT is skipped for null, so an empty builder returns null
        // whatever fApplyNot holds.
        Filter<File, ProjectManager, ProjectException> theFilter = joinWithOperator(filters, fOperatorFactory.get());
        if (theFilter != null && fApplyNot.get()) {
            // NOT wraps the whole joined result, for example NOT(A AND B), not each filter
            // separately.
            theFilter = new NotOperator(theFilter);
        }
        return theFilter;
    }

    /**
     * informs listeners that this object has been changed
     */
    protected void broadcastEvent() {
        // The loop walks a snapshot, so listeners added during notification are not called in this
        // pass. An exception from one listener stops the rest.
        for (final Listener listener : fListeners) {
            listener.configurationChanged();
        }
    }

    /**
     * Tells this object to use the given label filters in its composition
     *
     * @param labelFilter the label filters to use
     */
    public void setLabelFilter(final Collection<LabelFilter> labelFilter) {
        // The collection is stored by reference, so later changes to it take effect at the next
        // generate without any event.
        fLabelFilters.set(labelFilter);
        broadcastEvent();
    }

    /**
     * Collates the subclass specific filters and the label filters of this object
     * @return the collated filters
     */
    private Collection<Filter<File, ProjectManager, ProjectException>> collateFilters() {
        final Collection<Filter<File, ProjectManager, ProjectException>> filters = new ArrayList<>();
        // Subclass filters come first and label filters last; this order fixes the nesting built
        // by joinWithOperator.
        addFiltersTo(filters);
        addLabelFiltersTo(filters,fLabelFilters);
        return filters;
    }

    /**
     * Template method - adds subclass specific filters to the given res parameter
     * @param res the list of filters for this operation
     */
    protected abstract void addFiltersTo(final Collection<Filter<File, ProjectManager, ProjectException>> res);

    /**
     * Listener interface for this object
     */
    public interface Listener {

        /**
         * Informs listeners that this object has been changed
         */
        void configurationChanged();
    }
}
