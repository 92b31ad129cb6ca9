package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

/**
 *Transfer encapsulates transfer related components.
 *
 */
public class Transfer {

    private TransferManager fTransferManager;

    private DataSender fDataSender;

    private DataReceiver fDataReceiver;

    /**
     * Create TransferManager, DataSender, and DataReceiver instances
     * 
     * @param service the session service
     * @param group the output group for messaging to and from
     */
    public Transfer(SessionService service, OutputGroup group) {
        // All three components share the same OutputGroup, so headers, blocks and ACKs all travel
        // over one set of streams.
        fTransferManager = new TransferManagerImpl(service, group);
        fDataSender = new DataSenderImpl(group);
        fDataReceiver = new DataReceiverImpl(group);
    }

    public TransferManager getTransferManager() {
        return fTransferManager;
    }
    
    public DataSender getDataSender() {
        return fDataSender;
    }
    
    public DataReceiver getDataReceiver() {
        return fDataReceiver;
    }

    public void destroy() {
        // Only the TransferManager is torn down; the sender and receiver are left as they are.
        fTransferManager.destroy();
    }
}
