/*
 * Replies to each ConnectionInitMessage by returning a ConnectionInitReturnMessage with the same
 * sequence number to its sender. initReturnGroup() must run before dispatch(), since dispatch()
 * uses fReturnGroup directly.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

public class ConnectionInitDispatcher implements PeerDispatcher<ConnectionInitMessage> 
{
    private ReturnGroup fReturnGroup;

    @Override
    public void initReturnGroup(ReturnGroup rg) 
    {
        fReturnGroup = rg;
    }

    @Override
    public void dispatch(ConnectionInitMessage theMessage, Instance sender)
    {
        fReturnGroup.returnTo(sender, 
                new ConnectionInitReturnMessage(theMessage.getSequenceNumber()));
    }

    @Override
    public Class<ConnectionInitMessage> getRootMessageClass()
    {
        return ConnectionInitMessage.class;
    }
}
