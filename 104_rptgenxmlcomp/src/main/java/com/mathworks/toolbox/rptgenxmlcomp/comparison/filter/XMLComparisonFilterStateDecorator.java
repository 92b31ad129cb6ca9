/*
 * Wraps another XMLComparisonFilterState and passes each filter, state, visibility, show and
 * memento call straight to it, returning its results unchanged. Only add, remove and
 * saveToPreferences are answered here, each by throwing UnsupportedOperationException. Because the
 * class is not final, a subclass can override single calls and keep the rest forwarded.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.util.Restorable;

import java.util.Collection;
import java.util.Map;

/**
 * Decorates a XMLComparisonFilterState.
 */
public class XMLComparisonFilterStateDecorator implements XMLComparisonFilterState {

    private final XMLComparisonFilterState fDelegate;

    /**
     * @param aDelegate the underlying filter state.
     */
    public XMLComparisonFilterStateDecorator(final XMLComparisonFilterState aDelegate) {
        // Stored without a null check, so a null delegate fails only at the first forwarded call.
        fDelegate = aDelegate;
    }

    @Override
    public void addAttributeFilter(final FilterDefinition theFilter) {
        fDelegate.addAttributeFilter(theFilter);
    }

    @Override
    public void addAttributeFilters(final Collection<FilterDefinition> theFilters) {
        fDelegate.addAttributeFilters(theFilters);
    }

    @Override
    public void addElementFilter(final FilterDefinition theFilter) {
        fDelegate.addElementFilter(theFilter);
    }

    @Override
    public void addElementFilters(final Collection<FilterDefinition> theFilters) {
        fDelegate.addElementFilters(theFilters);
    }

    @Override
    public Collection<FilterDefinition> getAttributeFilters() {
        return fDelegate.getAttributeFilters();
    }

    @Override
    public Collection<FilterDefinition> getElementFilters() {
        return fDelegate.getElementFilters();
    }

    @Override
    public Map<FilterDefinition, Boolean> getFilterVisibility() {
        // Returns whatever the delegate returns; for XMLCompFilterState that is a copy, while a
        // view or live map from another delegate would pass through as is.
        return fDelegate.getFilterVisibility();
    }

    @Override
    public Collection<FilterDefinition> getFilters() {
        return fDelegate.getFilters();
    }

    @Override
    public Map<FilterDefinition, Boolean> getFilterStates() {
        return fDelegate.getFilterStates();
    }

    @Override
    public boolean isEnabled(final FilterDefinition theFilterDefinition) {
        return fDelegate.isEnabled(theFilterDefinition);
    }

    @Override
    public void setEnabled(final FilterDefinition theFilterDefinition, final boolean theEnabled) {
        fDelegate.setEnabled(theFilterDefinition, theEnabled);
    }

    @Override
    public boolean isVisible(final FilterDefinition theFilterDefinition) {
        return fDelegate.isVisible(theFilterDefinition);
    }

    /**
     * Not forwarded: these three throw here even if the delegate supports them.
     */
    public void add(final FilterDefinition theFilterDefinition, final boolean active, final boolean isEnabled) {
        throw new UnsupportedOperationException();
    }

    public void remove(final FilterDefinition theFilterDefinition) {
        throw new UnsupportedOperationException();
    }

    public void saveToPreferences() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getShow() {
        return fDelegate.getShow();
    }

    @Override
    public void setShow(final boolean b) {
        fDelegate.setShow(b);
    }

    @Override
    public Restorable.Memento createMemento() {
        // The snapshot comes from the delegate, and restoring hands it back to the delegate, which
        // decides whether it accepts that memento type.
        return fDelegate.createMemento();
    }

    @Override
    public void restoreFromMemento(final Restorable.Memento memento) {
        fDelegate.restoreFromMemento(memento);
    }
}
