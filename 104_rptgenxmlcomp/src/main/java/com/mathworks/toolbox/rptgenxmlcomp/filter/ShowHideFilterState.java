package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.tree.UIFilterStateFilterDefinitionBuilder;
import com.mathworks.comparisons.filter.user.FilterMode;
import com.mathworks.comparisons.filter.user.MutableFilterState;
import com.mathworks.toolbox.shared.computils.types.Listenable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents the filter states (isVisible and isEnabled) for a set of filters.
 */
public class ShowHideFilterState implements MutableFilterState,
                                            Listenable<UIFilterStateListener>
{
    /**
     * Static and shared by every instance. addTestFilters copies each entry in with visible set to
     * true and enabled taken from the map value.
     */
    public static final Map<FilterDefinition, Boolean> TEST_FILTERS = new ConcurrentHashMap<FilterDefinition, Boolean>();

    /**
     * Copy-on-write lets listeners add or remove themselves during a notification without a
     * ConcurrentModificationException. Each notification loop iterates a snapshot.
     */
    private final CopyOnWriteArrayList<UIFilterStateListener> fListeners =
        new CopyOnWriteArrayList<UIFilterStateListener>();
    /**
     * Guards fFilterContainers and the State objects inside it.
     */
    private final Object fFiltersLock = new Object();
    /**
     * Keyed by definition ID and kept in insertion order for getFilters. Re-adding an existing ID
     * replaces its container but keeps its original position.
     */
    private final Map<String, FilterContainer> fFilterContainers =
        new LinkedHashMap<String, FilterContainer>();

    /**
     * Volatile because the mode is read and written without fFiltersLock.
     */
    private volatile FilterMode fFilterMode = FilterMode.HIDE;
    private volatile Runnable fSaveFiltersHook;

    public ShowHideFilterState()
    {
    }

    /**
     * Neither saves nor notifies listeners.
     */
    public void addTestFilters()
    {
        synchronized (fFiltersLock)
        {
            for (Map.Entry<FilterDefinition, Boolean> filterDefinitionBooleanEntry : TEST_FILTERS.entrySet())
            {
                addToContainerMap(filterDefinitionBooleanEntry.getKey(), filterDefinitionBooleanEntry.getValue(), true);
            }
        }
    }

    /**
     * Notifies listeners of added and applied definitions.
     */
    public void addAll(Collection<FilterDefinition> filterDefinitions, boolean enabled, boolean visible)
    {
        // Empty input returns before saving or notifying anything.
        if (filterDefinitions.isEmpty()) {
            return;
        }

        final Collection<FilterDefinition> addedDefinitions = new ArrayList<FilterDefinition>();
        synchronized (fFiltersLock)
        {
            for (FilterDefinition filterDefinition : filterDefinitions)
            {
                // An ID that is already present has its state replaced but is not reported as
                // added.
                if (!fFilterContainers.containsKey(filterDefinition.getID()))
                {
                    addedDefinitions.add(filterDefinition);
                }
                addToContainerMap(filterDefinition, enabled, visible);
            }
        }
        // The save hook and listeners run outside fFiltersLock, so callbacks may call back into
        // this object without holding the lock.
        saveFilters();
        if (!addedDefinitions.isEmpty())
        {
            notifyListenersOfAdd(addedDefinitions);
        }
        // Fires whenever enabled is true, even if every definition was already present and
        // enabled.
        if (enabled)
        {
            notifyListenersOfAppliedFilterChange();
        }
    }

    /**
     * Replaces any container with the same ID, discarding its previous enabled and visible state.
     */
    public void addToContainerMap(FilterDefinition filterDefinition, boolean enabled, boolean visible)
    {
        fFilterContainers.put(filterDefinition.getID(),
                new FilterContainer(filterDefinition, new State(enabled, visible)));
    }

    /**
     * Adds the FilterDefinition and notifies listeners.
     */
    public void add(FilterDefinition filterDefinition, boolean enabled, boolean visible)
    {

        final boolean alreadyContained;
        synchronized (fFiltersLock)
        {
            alreadyContained = fFilterContainers.containsKey(filterDefinition.getID());
            addToContainerMap(filterDefinition, enabled, visible);
        }
        saveFilters();
        if (!alreadyContained){
            notifyListenersOfAdd(Collections.singleton(filterDefinition));
        }
        if (enabled)
        {
            notifyListenersOfAppliedFilterChange();
        }
    }

    /**
     * Removes the FilterDefinition and notifies listeners.
     */
    public void remove(FilterDefinition filterDefinition)
    {
        final boolean isPresent;
        final boolean isEnabled;
        synchronized (fFiltersLock)
        {
            isPresent = fFilterContainers.containsKey(filterDefinition.getID());
            // The && guard avoids isEnabled's NullPointerException for a missing ID. isEnabled
            // takes fFiltersLock again, which works because Java monitors are reentrant.
            isEnabled = isPresent && isEnabled(filterDefinition);
            fFilterContainers.remove(filterDefinition.getID());
        }
        // Removing an absent definition saves nothing and notifies no one.
        if (isPresent)
        {
            saveFilters();
            notifyListenersOfRemove(Collections.singleton(filterDefinition));
        }
        if (isEnabled)
        {
            notifyListenersOfAppliedFilterChange();
        }
    }

    /**
     * Determines if the FilterDefinition is in the ShowHideFilterState
     * @param filterDefinition the FilterDefinition to check
     * @return true if the FilterDefinition is in the ShowHideFilterState
     */
    public boolean contains(FilterDefinition filterDefinition)
    {
        final boolean isContained;
        synchronized (fFiltersLock)
        {
            isContained = fFilterContainers.containsKey(filterDefinition.getID());
        }

        return isContained;
    }

    /**
     * Gets the FilterDefinitions that are present in the ShowHideFilterState
     * @return the FilterDefinitions that are present in the ShowHideFilterState
     */
    @Override
    public List<FilterDefinition> getFilters()
    {
        final List<FilterDefinition> filterDefinitions;
        synchronized (fFiltersLock)
        {
            // Returns a copy, so callers can iterate it after the lock is released.
            filterDefinitions = new ArrayList<FilterDefinition>(fFilterContainers.size());
            for (FilterContainer filterContainer : fFilterContainers.values())
            {
                filterDefinitions.add(filterContainer.getFilterDefinition());
            }
        }

        return filterDefinitions;
    }

    public FilterDefinition get(String filterDefinitionID)
    {
        final FilterDefinition filterDefinition;
        synchronized (fFiltersLock)
        {
            // The ID must be present. Otherwise get returns null and this throws
            // NullPointerException, and the same applies in isEnabled, setEnabled and isVisible.
            filterDefinition = fFilterContainers.get(filterDefinitionID).getFilterDefinition();
        }

        return filterDefinition;
    }

    /**
     * Whether the specified filter should be applied.
     * @param filterDefinition specifies which filter in this set of states
     * @return whether the specified filter is enabled
     */
    @Override
    public boolean isEnabled(FilterDefinition filterDefinition)
    {
        final boolean isEnabled;
        synchronized(fFiltersLock)
        {
            isEnabled = fFilterContainers.get(filterDefinition.getID()).getState().fEnabled;
        }

        return isEnabled;
    }

    /**
     * Sets the enabled flag of the given FilterDefinition and notifies listeners if the flag
     * has changed.
     *
     * @param filterDefinition specifies which filter in this set of states should have its enabled flag changed
     * @param enabled whether or not the filter should be applied
     */
    public void setEnabled(FilterDefinition filterDefinition, boolean enabled)
    {
        final boolean wasChanged;
        synchronized(fFiltersLock)
        {
            State state = fFilterContainers.get(filterDefinition.getID()).getState();
            // Listeners are notified only on an actual change, and changing the enabled flag never
            // runs the save hook.
            wasChanged = state.fEnabled != enabled;
            state.fEnabled = enabled;
        }

        if (wasChanged)
        {
            notifyListenersOfAppliedFilterChange();
        }
    }

    /**
     * Whether the derived filter should be visible in filter menus.
     * @param filterDefinition specifies which filter in this set of states
     * @return whether the specified filter is visible in the filter menus
     */
    @Override
    public boolean isVisible(FilterDefinition filterDefinition)
    {
        final boolean isVisible;
        synchronized(fFiltersLock)
        {
            isVisible =  fFilterContainers.get(filterDefinition.getID()).getState().fVisible;
        }

        return isVisible;
    }

    public FilterMode getFilterMode()
    {
        return fFilterMode;
    }

    /**
     * Sets this filter state's mode and notifies listeners if it changed.
     * @param mode the filter mode
     */
    public void setFilterMode(FilterMode mode)
    {
        // mode must not be null.
        final boolean wasChanged = !mode.equals(fFilterMode);
        fFilterMode = mode;
        if (wasChanged)
        {
            notifyListenersOfAppliedFilterChange();
        }
    }

    /**
     * Pairs a definition with its mutable State. Containers are replaced on re-add rather than
     * updated.
     */
    private static class FilterContainer
    {
        private final FilterDefinition fFilterDefinition;
        private final State fState;

        public FilterContainer(FilterDefinition filterDefinition, State state)
        {
            fFilterDefinition = filterDefinition;
            fState = state;
        }

        public FilterDefinition getFilterDefinition()
        {
            return fFilterDefinition;
        }

        public State getState()
        {
            return fState;
        }

    }

    /**
     * Mutable. setEnabled changes fEnabled in place under fFiltersLock.
     */
    private static class State
    {
        private boolean fEnabled = false;
        private boolean fVisible = false;

        private State(boolean isEnabled, boolean isVisible)
        {
            fEnabled = isEnabled;
            fVisible = isVisible;
        }
    }

    @Override
    public void addListener(final UIFilterStateListener listener)
    {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(final UIFilterStateListener listener)
    {
        fListeners.remove(listener);
    }

    /**
     * Sets a hook which is run after a filter is added or removed from the state.
     */
    public void setSaveFiltersHook(Runnable saveFiltersRunnable)
    {
        fSaveFiltersHook = saveFiltersRunnable;
    }

    private void notifyListenersOfAppliedFilterChange()
    {
        for (final UIFilterStateListener listener : fListeners)
        {
            listener.appliedFiltersChanged();
        }
    }

    private void notifyListenersOfAdd(Collection<FilterDefinition> addedDefinitions)
    {
        for (final UIFilterStateListener listener : fListeners)
        {
            listener.added(addedDefinitions);
        }
    }

    private void notifyListenersOfRemove(Collection<FilterDefinition> removedDefinitions)
    {
        for (final UIFilterStateListener listener : fListeners)
        {
            listener.removed(removedDefinitions);
        }
    }

    /**
     * Does nothing until a hook has been set.
     */
    private void saveFilters()
    {
        if (null != fSaveFiltersHook)
        {
            fSaveFiltersHook.run();
        }
    }

    /**
     * Builds one definition from the current filters and the current filter mode.
     */
    public static FilterDefinition toFilterDefinition(final ShowHideFilterState state)
    {
        return UIFilterStateFilterDefinitionBuilder.buildDefinition(state, state.getFilterMode());
    }
}
