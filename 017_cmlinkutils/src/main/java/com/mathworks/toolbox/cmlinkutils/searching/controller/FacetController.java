package com.mathworks.toolbox.cmlinkutils.searching.controller;

/**
 * Interface that allows observation of a filter parameter
 * and a way to turn off a filter entirely.
 */
public interface FacetController<T> {
    /**
     * @param enabled turns a filter
     * on if its value is true, off if it's false.
     * @return the set value.
     */
    boolean setEnabled(boolean enabled);

    /**
     * @return {@code true} if the filter is enabled.
     */
    boolean isEnabled();

    /**
     * @param parameter sets a filter
     * @param dispose when calling subsequent refreshes.
     */
    void setParameter(T parameter, boolean dispose);

    /**
     * @return the filter value that {@code this} filter represents.
     */
    T getParameter();

    /**
     * @param listener to inform when the filter value has changed.
     */
    void addFacetControllerListener(FacetControllerListener<T> listener);

    /**
     * Interface used to notify a higher-level coordinator of the processing of a collection
     * of {@link com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData}
     * that a refresh is required.
     */
    public interface RefreshListener {
        /**
         * @param dispose determines whether
         * {@code this} is disposed. The SearchProvider should not expect
         * any future input of {@link com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData}
         * after this is set.
         */
        void refreshRequired(boolean dispose);
    }

    /**
     * Provide a subscription for a FacetController to publish refresh requests.
     *
     * @param refreshListener notifies when a facet chain should be refreshed.
     */
    void addRefreshFacetChainListener(RefreshListener refreshListener);

    /**
     * @param refreshListener to stop notifying of refresh requests.
     */
    void removeRefreshFacetChainListener(RefreshListener refreshListener);
}
