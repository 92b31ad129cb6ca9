package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;
import com.mathworks.util.Assert;

import java.awt.EventQueue;
import java.util.ArrayList;

/**
 * Manages browsing through the BrowseLocations for a given RootLocation.
 */
public class NavigationManager {
   
    private final ArrayList<NavigationListener> fListeners;
    /**
     * Null until the first successful browseTo(); never a RootLocation because browseTo() rejects
     * it.
     */
    private BrowseLocation fCurrentLocation;

    public NavigationManager() {
        fListeners = new ArrayList<NavigationListener>();
    }

    /**
     * @return the currently selected BrowseLocation, or null if no location has
     *         been selected. Guaranteed not to be an instance of RootLocation
     *         return type.
     */
    public BrowseLocation getCurrentLocation() {
        return fCurrentLocation;
    }

    public void addNavigationListener(final NavigationListener listener) {
        fListeners.add(listener);
    }
    
    public void removeNavigationListener(final NavigationListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Notifies the manager that it may do some clean-up before the application exits.
     */
    public void prepareToExit() {
        // Tricks the Navigation Manager by pretending to leave the current location but without modifying it.
        checkForBrowseCancel(getCurrentLocation());
    }

    /**
     * Called from a BrowseLocation to trigger a navigation. The navigation manager
     * will validate the location and, if acceptable, will set it as the current
     * location and fire a navigation event with the source of 'source'.
     */
    void browseTo(final BrowseLocation location, final Object source) {

        // Dialogs here are modal Swing dialogs and the listener list is unsynchronized, so all
        // navigation must happen on the event dispatch thread.
        Assert._assert(EventQueue.isDispatchThread(), "Must be on dispatch thread");
        
        // null is not an acceptable location
        if (location == null) {
            throw new IllegalArgumentException("Cannot browse to a null location");
        }
        // The RootLocation is not an acceptable location
        if (location instanceof RootLocation) {
            // The root has no display name and does not appear in the navigation list.
            throw new IllegalArgumentException("Cannot browse to the root location");
        }
        // Check the browse cancels
        if (checkForBrowseCancel(location)) {
            // Cancellables on the current location are consulted before validation; if one stops
            // navigation, listeners have already been refreshed.
            return;
        }

        // The current location changes only after validation passes; the event then carries the
        // caller's source.
        if (validateNewLocation(location)) {
            fCurrentLocation = location;
            fireNavigationEvent(source);
        }
    }

    /**
     * Validate the new location of the Wizard.
     * If validation fails, update the UI and notify the listeners of the failure.
     * @param location the location to validate
     * @return true if validation is successful. false otherwise.
     */
    private boolean validateNewLocation(final BrowseLocation location) {
        final BrowseVeto veto = location.validate();
        if (veto != null) {

            // Dialog title
            final String validationTitle = String.format(ResourceStatics.sRes.getString("location.veto.title"),
                    location.getDisplayName());

            // Identity comparison; when the alternate is where the user already is, only a warning
            // is shown.
            if (veto.getAlternateLocation() == fCurrentLocation) {

                // Warns the user, whatever he chose, we guide him to the current page.
                final String htmlMessage = "<html>" + veto.getMessage() +"</html>";
                MJOptionPane.showMessageDialog(
                    fCurrentLocation.getRootLocation().getTopFrame(),
                    htmlMessage,
                    validationTitle,
                    MJOptionPane.WARNING_MESSAGE);

            } else {

                // Option 0, the default, names the alternate location and maps to YES_OPTION;
                // option 1 cancels.
                Object[] options = {
                    veto.getAlternateLocation().getDisplayName(),
                    ResourceStatics.sRes.getString("run.dialog.cancel")
                };
                final String alternateMessage = String.format(
                        ResourceStatics.sRes.getString("browseveto.goto"),
                        veto.getAlternateLocation().getDisplayName());

                final String htmlMessage = "<html>" + veto.getMessage() + " " + alternateMessage + "</html>";
                int answer = MJOptionPane.showOptionDialog(
                    fCurrentLocation.getRootLocation().getTopFrame(),
                    htmlMessage,
                    validationTitle,
                    MJOptionPane.YES_NO_OPTION,
                    MJOptionPane.WARNING_MESSAGE,
                    null, // icon
                    options,
                    options[0]);

                // User wants to go to the alternate location, don't update
                // the UI before browsing to the new location (which will refresh his UI).
                if (answer == javax.swing.JOptionPane.YES_OPTION) {
                    // Go to the alternate location
                    browseTo(veto.getAlternateLocation(), this);
                    // The recursive browseTo() has already updated the current location and fired
                    // its own event, so the originally requested location is not set.
                    return false;
                }
            }
            // Force a UI refresh
            fireNavigationEvent(this);
            // Refires with the unchanged current location so the list re-selects it, undoing the
            // user's selection.
            return false;
        }
        
        return true;
    }

    /**
     * Checks whether the current location has all its browseCancels called and possibly
     * fires a browseCancel dialog to ask the user for confirmation before browsing.
     *
     * @return true if the browse location must be canceled
     */
    private boolean checkForBrowseCancel(final BrowseLocation location) {

        // With no current location there is nothing to cancel, so navigation proceeds.
        if (fCurrentLocation != null) {

            // Cancellables are checked in turn; the first one that stops navigation returns true
            // and later ones are not consulted.
            for(BrowseCancellable cancellable : fCurrentLocation.getBrowseCancellables()) {
                // needsToNotify() takes precedence; needsToProceed() is asked only when no dialog
                // is needed.
                if (cancellable.needsToNotify()) {
                    Object[] options = {
                        ResourceStatics.sRes.getString("location.cancellable.okay"),
                        ResourceStatics.sRes.getString("location.cancellable.cancel")
                    };

                    final String htmlMessage = "<html>" + cancellable.getMessage() + "</html>";
                    int answer = MJOptionPane.showOptionDialog(
                        fCurrentLocation.getRootLocation().getTopFrame(),
                        htmlMessage,
                        ResourceStatics.sRes.getString("location.cancellable.title"),
                        MJOptionPane.YES_NO_OPTION,
                        MJOptionPane.WARNING_MESSAGE,
                        null, // icon
                        options,
                        options[0]);

                    // Any answer other than YES, including closing the dialog, counts as cancel.
                    if (javax.swing.JOptionPane.YES_OPTION != answer) {
                        cancellable.doOnCancel();
                        // Forces a refresh of the browse locations by claiming that it went to the current page again.
                        fireNavigationEvent(this);
                        return true;
                    }
                    // Do clean-up and see if we may continue.
                    if (!cancellable.proceedIfSuccess()) {
                        fireNavigationEvent(this);
                        return true;
                    }
                }
                else if (cancellable.needsToProceed(fCurrentLocation.getNext() == location)) {
                    // The forward flag is true only when the target is exactly getNext() of the
                    // current location; a backward move or a jump passes false.
                    if (!cancellable.proceedIfSuccess()) {
                        // Forces a refresh of the browse locations by claiming that it went to the current page again.
                        fireNavigationEvent(this);
                        return true;
                    } 
                }
            }
        }
        return false;
    }

    // Fires a navigation event
    private void fireNavigationEvent(final Object source) {
        // The event always carries fCurrentLocation, not the location that was requested.
        final NavigationEvent navEvent = new NavigationEvent(source, fCurrentLocation);
        for (NavigationListener listener : fListeners) {
            listener.locationChanged(navEvent);
        }
    }

}
