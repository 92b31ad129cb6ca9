package com.mathworks.toolbox.distcomp.sysadmin;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseLocation;

import static com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics.sRes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Wizard forward/back navigation component
 */
class WizardNavPanel extends MJPanel {

    //===============================================================================================
    // Construction

    //-----------------------------------------------------------------------------------------------
    /**
     * Create a forward/back wizard menu from the supplied browse location's navigation information
     *
     * @param browseLocation user location defining wizard navigation points
     * @param owner          source object passed on when browsing
     */
    public WizardNavPanel(final BrowseLocation browseLocation,
                          final Object         owner) {

        // Create actions and clients
        Action nextAction     = getLocationAction(browseLocation.getNext(), owner);
        // No next or previous location yields a null action.
        Action previousAction = getLocationAction(browseLocation.getPrevious(), owner);
        // Text is set after the action, because the action has no name of its own. The button
        // takes its label from resources instead.
        MJButton backButton = new MJButton(previousAction);
        backButton.setText(sRes.getString("wizardnav.prev"));
        // With no previous location the button is disabled, so the first wizard step cannot go
        // back.
        backButton.setEnabled(previousAction != null && previousAction.isEnabled());
        MJButton nextButton = new MJButton(nextAction);
        nextButton.setText(sRes.getString("wizardnav.next"));
        // With no next location the button is disabled, so the last wizard step cannot go forward.
        nextButton.setEnabled(nextAction != null && nextAction.isEnabled());

        // Layout
        setLayout(new BorderLayout());
        // The empty arrays add no extra buttons, leaving only back and next.
        add(ButtonBarFactory.buildWizardBar(new MJButton[]{}, backButton, nextButton, new MJButton[]{}));
    }

    //===============================================================================================
    // Private methods

    //-----------------------------------------------------------------------------------------------
    /**
     * Get an action for the specified navigation definition
     *
     * @param location definition for location browsing action
     * @param owner    source object passed on when browsing
     * @return the corresponding action, or null if there is no location
     */
    private static Action getLocationAction(final BrowseLocation location,
                                            final Object         owner) {
        // A new AbstractAction starts enabled. Clicking it browses to the location, passing owner
        // as the source.
        return (null == location) ? null : new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                location.browseTo(owner);
            }
        };
    }
}
