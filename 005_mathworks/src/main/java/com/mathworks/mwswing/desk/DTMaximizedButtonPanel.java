/*
 * Shows a compact row of two title buttons for whichever client is attached, wiring them to that
 * client's undock and close actions and hiding any button the client does not permit. setClient
 * swaps the attached client, moving this panel's property listener and the buttons' action
 * listeners from the old client to the new one. propertyChange then keeps the button labels and
 * visibility in step with later property changes. With no client the whole panel is hidden.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**************************************************************************************************/
public class DTMaximizedButtonPanel extends MJPanel implements PropertyChangeListener 
{
    private DTTitleButton fUndockButton;
    private DTTitleButton fCloseButton;
    private DTClient fClient;



    /**********************************************************************************************/
    DTMaximizedButtonPanel () 
    {
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        fUndockButton = new DTTitleButton(1, null, false);
        fCloseButton = new DTTitleButton(5, null, false);
        // On Macintosh the close button comes first and elsewhere the undock button does; both
        // buttons are always added, and only their visibility later decides which ones show.
        if (PlatformInfo.isMacintosh()) {
            add(fCloseButton);
            add(fUndockButton);
        }
        else {
            add(fUndockButton);
            add(fCloseButton);
        }
    }



    /**********************************************************************************************/
    DTClient getClient() { return fClient; }



    /**********************************************************************************************/
    void setClient (DTClient client) 
    {
        // Setting the same client again does nothing, so listeners are not registered twice for
        // one client.
        if (client != fClient) {
            
            if (fClient != null) {
                fClient.removePropertyListener(this);
            }
            if (client != null) {
                client.addPropertyListener(this);
            }
            // Drops whatever listener each button reports before a new one is added, so each
            // button fires only the current client's action.
            fUndockButton.removeActionListener(fUndockButton.getActionListener());
            fCloseButton.removeActionListener(fCloseButton.getActionListener());
            
            if (client == null) {
                setVisible(false);
            }
            else {
                // Both buttons take the short title as their target name, the same value
                // propertyChange reapplies when either title property changes.
                fUndockButton.setTargetName(client.getShortTitle());
                fCloseButton.setTargetName(client.getShortTitle());
                fUndockButton.addActionListener(client.getUndockAction());
                fCloseButton.addActionListener(client.getCloseAction());
                fUndockButton.setVisible(client.permitUserUndock());
                fCloseButton.setVisible(client.permitUserClose());
                setVisible(true);
            }
            
            // Assigned last, after the old value has been used to unregister this panel as a
            // listener.
            fClient = client;
        }
    }



    /**********************************************************************************************/
    public void propertyChange (PropertyChangeEvent e) 
    {
        if (e.getPropertyName() == DTClientProperty.TITLE.toString() || e.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
            // Title changes are applied only when they come from the client currently attached.
            if ((DTClient)e.getSource() == fClient) {
                String name = fClient.getShortTitle();
                fUndockButton.setTargetName(name);
                fCloseButton.setTargetName(name);
            }
        }
        else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_UNDOCK.toString()) {
            // The event's new value must be a Boolean; it sets the button's visibility directly,
            // without asking the client again.
            fUndockButton.setVisible(((Boolean)e.getNewValue()).booleanValue());
        }
        else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_CLOSE.toString()) {
            fCloseButton.setVisible(((Boolean)e.getNewValue()).booleanValue());
        }
    }
}
