/*
 * Toolstrip action for the MEX button, labelled and given an icon from CoderResources. It keeps
 * the client and toolstrip passed in, and its actionPerformed body is empty.
 */
package com.mathworks.toolbox.coder.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolstrip.Toolstrip;

import java.awt.event.ActionEvent;

public class StartMexWorkflowAction extends MJAbstractAction
{
    private final CoderClient fClient;
    private final Toolstrip fToolstrip;
    
    public StartMexWorkflowAction(CoderClient client, Toolstrip toolstrip)
    {
        super(CoderResources.getString("toolstrip.mex"), CoderResources.getIcon("documents_exchange_mex.png"));
        fClient = client;
        fToolstrip = toolstrip;
    }

    @Override
    public void actionPerformed(ActionEvent ignored)
    {
    }
    
}
