/*
 * Builds one transfer manager, one data sender and one data receiver, all sending through the same
 * RoleOutputGroup, and hands them out through getters. The manager alone also receives the
 * SessionService.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

/**
 * Controller object for a Transfer session
 */
public class Transfer
{
	private TransferManager fTransferManager;
	private DataSender fDataSender;
	private DataReceiver fDataReceiver;

    public Transfer( SessionService sessionService, RoleOutputGroup outGroup )
    {
        fTransferManager = new TransferManagerImpl( sessionService, outGroup );
        fDataSender = new DataSenderImpl( outGroup );
        fDataReceiver = new DataReceiverImpl( outGroup );
    }

    public TransferManager getTransferManager()
    {
        return fTransferManager;
    }

    public DataSender getDataSender()
    {
        return fDataSender;
    }

    public DataReceiver getDataReceiver()
    {
        return fDataReceiver;
    }

    public void destroy()
    {
        // Only the manager is destroyed here; the sender and receiver are left as they are.
        fTransferManager.destroy();
    }
}
