package com.mathworks.toolbox.distcomp.sysadmin.navigation;

/**
 * Implemented by objects attached to a BrowseLocation that may need to abort
 * or clean up the current operation before navigating away.
 */
public interface BrowseCancellable {

    /**
     * Returns whether the NavigationManager must stop with a confirmation
     * dialog popped up. The choice of the answer will determine whether
     * the operation continues or not.
     *
     * @return true if the NavigationManager must pop up a confirmation dialog before continuing.
     */
    public boolean needsToNotify();

    /**
     * Returns whether {@link #proceedIfSuccess()} must be called before leaving
     * the current location. No confirmation dialog is shown.
     *
     * @param aForwardNavigation true if the new location is the one following the current location.
     *
     * @return true if {@link #proceedIfSuccess()} must be called before navigating.
     */
    public boolean needsToProceed(final boolean aForwardNavigation);

    /**
     * Returns the message that must be displayed by the {@link NavigationManager}.
     *
     * @return the message to display.
     */
    public String getMessage();

    /**
     * Clean-up before continuing the current operation, usually when the user
     * has agreed to continue, or when no cancellation is needed.
     *
     * @return true if the navigation must continue to the new location, false otherwise.
     */
    public boolean proceedIfSuccess();

    /**
     * Called by the NavigationManager when the current operation must stop.
     */
    public void doOnCancel();

}
