/*
 * Keeps a set of comparison filters in two lists, one for element filters and one for attribute
 * filters. Two maps record, for each filter, whether it is applied and whether it is shown as an
 * option in the filter settings dialog. The add methods append to a list and then give the filter
 * its default state and visibility, so each filter added through them has an entry in both maps;
 * the query and setter methods reject filters without one. Callers read the maps only as copies
 * and the lists only as read-only views. createMemento copies all four containers into a private
 * snapshot, and restoreFromMemento writes such a snapshot back into the same containers in place.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.filter.NonFunctionalAttributesFilterDefinition;
import com.mathworks.comparisons.filter.NonFunctionalChangesFilterDefinition;
import com.mathworks.comparisons.util.Restorable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * XMLCompFilterState coordinates state and visibility of filters.
 * <p/>
 * Filter state refers to whether a filter will be applied when filtering.
 * Filter visibility refers to whether a filter appears in the UI filter settings dialog as an option.
 */
public class XMLCompFilterState implements XMLComparisonFilterState {

    /**
     * Filters are kept in the order added, and duplicates are kept, so adding one filter twice
     * lists it twice while the maps hold one entry for it.
     */
    private final Collection<FilterDefinition> fAttributeFilters;
    private final Collection<FilterDefinition> fElementFilters;
    /**
     * Keyed by FilterDefinition equality, and each registered filter maps to whether it is
     * applied. Concurrent maps and copy-on-write lists let readers iterate while filters are being
     * added.
     */
    private final Map<FilterDefinition, Boolean> fFilterStates = new ConcurrentHashMap<>();
    private final Map<FilterDefinition, Boolean> fFilterVisibility = new ConcurrentHashMap<>();

    public XMLCompFilterState() {
        fAttributeFilters = new CopyOnWriteArrayList<>();
        fElementFilters = new CopyOnWriteArrayList<>();
    }

    /**
     * Checks one direction only: every key in theList1 must also be in theList2 with an equal
     * value, and extra keys in theList2 are ignored. For example, {A=true} against {A=true,
     * B=false} matches, but the reverse call fails on B, which is why equals calls it both ways.
     */
    private static boolean doFilterListsMatch(final Map<FilterDefinition, Boolean> theList1, final Map<FilterDefinition, Boolean> theList2) {
        boolean isMatched = true;

        for (Map.Entry<FilterDefinition, Boolean> entry : theList1.entrySet()) {
            final FilterDefinition filterDef = entry.getKey();
            if (!theList2.containsKey(filterDef)) {
                isMatched = false;
                break;
            }
            isMatched = theList2.get(filterDef).equals(entry.getValue());
            if (!isMatched) {
                break;
            }
        }
        return isMatched;
    }

    @Override
    public Collection<FilterDefinition> getFilters() {
        // Element filters come first, then attribute filters. The result is a new list, so
        // changing it does not affect this state.
        final Collection<FilterDefinition> filterDefinitions = new ArrayList<>(fElementFilters);
        filterDefinitions.addAll(fAttributeFilters);
        return filterDefinitions;
    }

    private void initializeFilterStates(final Iterable<FilterDefinition> theFilters) {
        for (FilterDefinition filter : theFilters) {
            initializeFilterState(filter);
        }
    }

    private void initializeFilterState(final FilterDefinition theFilter) {
        // The "Lines" filter starts switched off; all others start on.
        boolean shouldFiltersBeOn = true;
        if ("Lines".equals(theFilter.getID())) {
            shouldFiltersBeOn = false;
        }

        // Calling this again for a filter that is already registered overwrites both entries,
        // resetting it to these defaults.
        fFilterStates.put(theFilter, shouldFiltersBeOn);

        shouldFiltersBeOn = true;
        // The four IDs listed in isHiddenFilter are registered but kept out of the settings
        // dialog; every other filter is visible.
        if(isHiddenFilter(theFilter.getID())){
            shouldFiltersBeOn = false;
        }

        fFilterVisibility.put(theFilter, shouldFiltersBeOn);
    }

    private static boolean isHiddenFilter(final String theID) {
        return "HiddenContent".equals(theID)
                || "HiddenAttributes".equals(theID)
                || "CosmeticAttributes".equals(theID)
                || "HiddenContentIn3Way".equals(theID);
    }


    /**
     * Searches element filters before attribute filters and returns the first ID match, or null if
     * no filter has that ID, so callers must check for null.
     */
    private FilterDefinition getFilterById(final String theFilterId) {
        for(FilterDefinition filter : getFilters()) {
            if (theFilterId.equals(filter.getID())) {
                return filter;
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled(final FilterDefinition theFilter) {
        Validate.notNull(theFilter);
        // Only filters registered through an add method have an entry; any other filter fails here
        // with IllegalArgumentException instead of unboxing a null.
        Validate.isTrue(fFilterStates.containsKey(theFilter), "Filter must be part of group");
        return fFilterStates.get(theFilter);
    }

    @Override
    public void setEnabled(final FilterDefinition theFilter, final boolean newState) {
        Validate.notNull(theFilter);
        Validate.isTrue(fFilterStates.containsKey(theFilter), theFilter.getName());

        // The non-functional attributes filter cannot be switched: the request is dropped after
        // validation, so this call leaves its state unchanged.
        if(new NonFunctionalAttributesFilterDefinition().equals(theFilter)) {
            return;
        }

        fFilterStates.put(theFilter, newState);
        // Turning the non-functional changes filter on or off also sets the filter with ID
        // CosmeticAttributes to the same value, when one is registered. Both checks use
        // FilterDefinition equality against a fresh instance.
        if(new NonFunctionalChangesFilterDefinition().equals(theFilter)) {
            final FilterDefinition cosmeticAttributeFilter = getFilterById("CosmeticAttributes");
            if(cosmeticAttributeFilter != null) {
                fFilterStates.put(cosmeticAttributeFilter, newState);
            }
        }
    }

    @Override
    public boolean isVisible(final FilterDefinition theFilter) {
        Validate.notNull(theFilter);
        Validate.isTrue(fFilterVisibility.containsKey(theFilter), "Filter must be part of group");
        return fFilterVisibility.get(theFilter);
    }

    @Override
    public Map<FilterDefinition, Boolean> getFilterVisibility() {
        // Returns a copy, so callers can change it without altering this state, and later changes
        // here do not show in it.
        return new ConcurrentHashMap<>(fFilterVisibility);
    }

    @Override
    public Map<FilterDefinition, Boolean> getFilterStates() {
        return new ConcurrentHashMap<>(fFilterStates);
    }

    @Override
    public Collection<FilterDefinition> getAttributeFilters() {
        // A read-only view of the live list: later additions show through it, but callers cannot
        // add or remove.
        return Collections.unmodifiableCollection(fAttributeFilters);
    }

    @Override
    public Collection<FilterDefinition> getElementFilters() {
        return Collections.unmodifiableCollection(fElementFilters);
    }

    @Override
    public boolean equals(final Object theObj) {
        // Any XMLComparisonFilterState, including a decorator, can be equal to this one. Only the
        // state and visibility maps are compared, not the filter lists.
        if (theObj == null || !(theObj instanceof XMLComparisonFilterState)) {
            return false;
        }
        final XMLComparisonFilterState state = (XMLComparisonFilterState) theObj;

        // Both directions of each map must match, which amounts to the same keys with equal
        // values.
        return doFilterListsMatch(this.getFilterStates(), state.getFilterStates()) &&
                doFilterListsMatch(state.getFilterStates(), this.getFilterStates()) &&
                doFilterListsMatch(this.getFilterVisibility(), state.getFilterVisibility()) &&
                doFilterListsMatch(state.getFilterVisibility(), this.getFilterVisibility());
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);

        // Hashes the two maps as whole objects, the same data that equals compares.
        hashCodeBuilder.append(fFilterStates);
        hashCodeBuilder.append(fFilterVisibility);

        return hashCodeBuilder.toHashCode();
    }

    @Override
    public void addAttributeFilter(final FilterDefinition theFilter) {
        Validate.notNull(theFilter);
        fAttributeFilters.add(theFilter);
        initializeFilterState(theFilter);
    }

    @Override
    public void addAttributeFilters(final Collection<FilterDefinition> theFilters) {
        Validate.notNull(theFilters);
        fAttributeFilters.addAll(theFilters);
        initializeFilterStates(theFilters);
    }

    @Override
    public void addElementFilter(final FilterDefinition theFilter) {
        Validate.notNull(theFilter);
        fElementFilters.add(theFilter);
        initializeFilterState(theFilter);
    }

    @Override
    public void addElementFilters(final Collection<FilterDefinition> theFilters) {
        Validate.notNull(theFilters);
        fElementFilters.addAll(theFilters);
        initializeFilterStates(theFilters);
    }

    /**
     * Adding and removing with explicit flags, and saving to preferences, are not supported here;
     * filters are added through the add*Filter methods.
     */
    public void add(FilterDefinition theFilterDefinition, boolean isActive, boolean isEnabled) {
        throw new UnsupportedOperationException();
    }

    public void remove(FilterDefinition theFilterDefinition) {
        throw new UnsupportedOperationException();
    }

    public void saveToPreferences() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getShow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShow(boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Memento createMemento() {
        // The memento constructor copies all four containers, so later changes to this state do
        // not alter the snapshot.
        return new XMLCompFiltersMemento(fFilterStates, fFilterVisibility, fAttributeFilters, fElementFilters);
    }

    @Override
    public void restoreFromMemento(Memento theMemento) {
        // Only snapshots made by this class carry the needed data; any other Memento is rejected
        // with IllegalArgumentException.
        if( theMemento instanceof  XMLCompFiltersMemento) {
            XMLCompFiltersMemento mem = (XMLCompFiltersMemento)theMemento;
            mem.restore(this);
        } else {
            throw new IllegalArgumentException("Memento must be instance of XMLCompFiltersMemento.");
        }
    }

    /**
     * Holds private copies of the two lists and two maps, taken when the snapshot is created.
     */
    private static class XMLCompFiltersMemento implements Memento {
        final private Collection<FilterDefinition> fAttributeFilters;
        final private Collection<FilterDefinition> fElementFilters;
        private final Map<FilterDefinition, Boolean> fFilterStates;
        private final Map<FilterDefinition, Boolean> fFilterVisibility;

        private XMLCompFiltersMemento(Map<FilterDefinition, Boolean> filterStates, Map<FilterDefinition, Boolean> filterVisibility, Collection<FilterDefinition> attributeFilters, Collection<FilterDefinition> elementFilters) {
            fAttributeFilters  = new ArrayList<>();
            fElementFilters = new ArrayList<>();
            fFilterStates = new HashMap<>();
            fFilterVisibility = new HashMap<>();

            fFilterStates.putAll(filterStates);
            fFilterVisibility.putAll(filterVisibility);

            fAttributeFilters.addAll(attributeFilters);
            fElementFilters.addAll(elementFilters);
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);

            // Visibility is looked up by the state map's keys. Both maps get entries for the same
            // filters when filters are added, so each key has a visibility value.
            for(Map.Entry<FilterDefinition, Boolean> entry : fFilterStates.entrySet()) {
                hashCodeBuilder.append(entry.getKey());
                hashCodeBuilder.append(entry.getValue());

                hashCodeBuilder.append(entry.getKey());
                hashCodeBuilder.append(fFilterVisibility.get(entry.getKey()));
            }
            return hashCodeBuilder.toHashCode();
        }

        @Override
        public boolean equals(Object theObj) {
            if( theObj != null && theObj instanceof XMLCompFiltersMemento ) {
                XMLCompFiltersMemento other = (XMLCompFiltersMemento)theObj;
                // Compares only the maps, so two snapshots with equal maps but different filter
                // lists are equal.
                return checkMap(fFilterStates, other.fFilterStates) && checkMap(fFilterVisibility, other.fFilterVisibility);
            } else {
                return false;
            }
        }

        private static boolean checkMap(Map<FilterDefinition, Boolean> map1, Map<FilterDefinition, Boolean> map2) {
            // Once the sizes are equal, finding every entry of map1 in map2 with an equal value is
            // enough to prove the maps hold the same entries.
            if( map1.size() != map2.size() ) {
                return false;
            }

            for( Map.Entry<FilterDefinition, Boolean> entry : map1.entrySet() ){
                final FilterDefinition filter = entry.getKey();
                final Boolean value = entry.getValue();

                if( !map2.containsKey(filter) ){
                    return false;
                }

                if( !map2.get(filter).equals(value)){
                    return false;
                }

            }

            return true;
        }

        private void restore(XMLCompFilterState theState) {
            // The target's fields are final, so each container is cleared and refilled in place
            // rather than replaced. Anything added after the snapshot was taken is dropped.
            theState.fAttributeFilters.clear();
            theState.fAttributeFilters.addAll(fAttributeFilters);
            theState.fElementFilters.clear();
            theState.fElementFilters.addAll(fElementFilters);
            theState.fFilterStates.clear();
            theState.fFilterStates.putAll(fFilterStates);
            theState.fFilterVisibility.clear();
            theState.fFilterVisibility.putAll(fFilterVisibility);
        }
    }
}
