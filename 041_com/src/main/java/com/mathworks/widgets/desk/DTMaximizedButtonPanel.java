/*
 * Shows undock and close buttons for one desktop client at a time, laid out left to right.
 * setClient moves the property listener from the old client to the new one and replaces each
 * button's action listener. propertyChange then keeps the buttons' short titles and visibility in
 * step with the client's title and permission properties.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Decorator panel that contains the undock and close buttons.  
 * The buttons are sensitive to the short title of the current client.
 */

public class DTMaximizedButtonPanel extends MJPanel implements PropertyChangeListener
{
    private DTTitleButton fUndockButton;
    private DTTitleButton fCloseButton;

    private DTClient fClient;

    DTMaximizedButtonPanel()
    {
        setOpaque(false);
        // The panel is transparent with a 2-pixel empty border on every side.
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        fUndockButton = new DTTitleButton(1, null, null);
        fCloseButton = new DTTitleButton(7, null, null);

        // On Macintosh the close button is placed before the undock button; on other platforms the
        // order is reversed.
        if (PlatformInfo.isMacintosh())
        {
            add(fCloseButton);
            add(fUndockButton);
        }
        else
        {
            add(fUndockButton);
            add(fCloseButton);
        }
    }

    DTClient getClient()
    {
        return fClient;
    }

    void setClient(DTClient client)
    {
        // Passing the client already shown does nothing, so listeners are not added twice.
        if (client != fClient)
        {
            if (fClient != null)
            {
                fClient.removePropertyListener(this);
            }

            if (client != null)
            {
                client.addPropertyListener(this);
            }

            // Detaches the listener each button currently reports, before the new client's undock
            // and close actions are attached below.
            fUndockButton.removeActionListener(fUndockButton.getActionListener());
            fCloseButton.removeActionListener(fCloseButton.getActionListener());

            if (client == null)
            {
                // A null client hides the whole panel instead of clearing the button titles.
                setVisible(false);
            }
            else
            {
                fUndockButton.setTargetShortTitle(client.getShortTitle());
                fCloseButton.setTargetShortTitle(client.getShortTitle());

                fUndockButton.addActionListener(client.getUndockAction());
                fCloseButton.addActionListener(client.getCloseAction());

                // Each button's visibility follows the client's permission, and propertyChange
                // updates it later.
                fUndockButton.setVisible(client.permitUserUndock());
                fCloseButton.setVisible(client.permitUserClose());

                this.setVisible(true);
            }

            // Assigned only after the rewiring, because the removal above must still see the
            // previous client.
            fClient = client;
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // A title or short title change refreshes both buttons from the current client's short
        // title, not from the event value.
        if (DTClientProperty.TITLE.toString().equals(event.getPropertyName())
        ||  DTClientProperty.SHORT_TITLE.toString().equals(event.getPropertyName()))
        {
            // Events from a client other than the current one are ignored here; the permit
            // branches below make no such check and expect a Boolean new value.
            if ((DTClient) event.getSource() == fClient)
            {
                String shortTitle = fClient.getShortTitle();

                fUndockButton.setTargetShortTitle(shortTitle);
                fCloseButton.setTargetShortTitle(shortTitle);
            }
        }
        else if (DTClientProperty.PERMIT_USER_UNDOCK.toString().equals(event.getPropertyName()))
        {
            fUndockButton.setVisible(((Boolean) event.getNewValue()).booleanValue());
        }
        else if (DTClientProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName()))
        {
            fCloseButton.setVisible(((Boolean) event.getNewValue()).booleanValue());
        }
    }
}
