/*
 * Turns each item state change, selection and deselection alike, into a new message of a fixed
 * type and passes it to the handler.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.services.message.MWMessage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MWMessageItem implements ItemListener
{
    private int fType;
    private ConnectLooper fHandler;

    public MWMessageItem(ConnectLooper handler, int type)
    {
        fType = type;
        fHandler = handler;
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        fHandler.messageReceived(makeMessage());
    }

    public MWMessage makeMessage()
    {
        return new MWMessage(fType);
    }
}
