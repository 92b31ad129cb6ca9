package com.mathworks.toolbox.shared.computils.searching.controller;

/**
 * An element that implements this interface can be used to pull information out of the sort chain
 * i.e. by enabling, disabling, or update the parameter of a filter or sorter.
 *
 */
public interface FacetController<T> {
    /**
     * Sets whether this filter is enabled.
     *
     * @param enabled a flag showing if the filter to be enabled.
     * @return the new state of the enabled flag.
     */
    boolean setEnabled(boolean enabled);

    /**
     * @return true if the element will be performed data after querying it, returns false otherwise.
     */
    boolean isEnabled();

    /**
     * Sets a parameter of the filter this controller is to be attached to.
     *
     * @param parameter the new parameter
     * @param requiresSearch true if the parameter change requires a search.
     *
     */
    void setParameter(T parameter, boolean requiresSearch);

    /**
     * @return the current parameter.
     */
    T getParameter();

    /**
     * Add a filter controller listener. Whenever the parameter type is change, the listeners will be notified.
     * @param listener to be notified on parameter changed.
     */
    void addFacetControllerListener(FacetControllerListener<T> listener);

    /**
     * Add a  refresh listener. This will be used to signal the sort chain to refresh data.
     * @param listener to be notified when the chain is required to refresh.
     */
    void addRefreshFacetChainListener(RefreshListener listener);

    /**
     * Remove a refresh listener added by addRefreshFacetChainListener.
     * @param listener to be notified no more.
     */
    void removeRefreshFacetChainListener(RefreshListener listener);

    /**
     * Refreshes requested by a controller. BasicFacetController passes false when the enabled flag
     * changes and the requiresSearch flag when the parameter changes. RootFacet disposes on true
     * and restarts the search on false.
     */
    interface RefreshListener {
        void refreshRequired(boolean searchCancelled);
    }
}
