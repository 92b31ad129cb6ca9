package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.Server;

import java.rmi.RemoteException;

/**
 * Fetches the download servers' product data from the download service, waiting until it is there.
 */
final class ProductDataRetrievalThread extends Thread {

    private final DownloadWebServiceV2 fService;
    private Server[] fServers;
    private boolean fSuccess;

    ProductDataRetrievalThread(DownloadWebServiceV2 service) {
        super("ProductDataRetrievalThread");
        fService = service;
    }

    public void run() {
        try {
            fServers = fService.getServers(Installer.getInstance().getClientString());
            fSuccess = fServers != null;
        } catch (RemoteException e) {
            Installer.getInstance().exception(e, false);
            fSuccess = false;
        }
    }

    void startAndWait() {
        start();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    Server[] getServerArray() {
        return fServers;
    }

    boolean success() {
        return fSuccess;
    }
}
