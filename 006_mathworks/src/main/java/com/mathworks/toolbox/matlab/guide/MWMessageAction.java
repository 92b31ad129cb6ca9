/*
 * Turns each action event into a new message of a fixed type and hands it to the handler's
 * messageReceived. The event itself is never inspected.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.services.message.MWHandler;
import com.mathworks.services.message.MWMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MWMessageAction implements ActionListener
{
    private int fType;
    private ConnectLooper fHandler;
    private MWHandler fReplyHandler;

    public MWMessageAction(ConnectLooper handler, int type)
    {
        fHandler = handler;
        fType = type;
    }
    
    /**
     * Works like the two-argument form, but also keeps a reply handler.
     */
    public MWMessageAction(int type, ConnectLooper handler, MWHandler replyHandler)
    {
        fType = type;
        fHandler = handler;
        fReplyHandler = replyHandler;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        fHandler.messageReceived(makeMessage());
    }
    
    /**
     * Each call builds a fresh message that carries only the stored type.
     */
    public MWMessage makeMessage()
    {
        return new MWMessage(fType);
    }
}
