package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.dws.v2.gen.Server;

/**
 * Class to wrap our connection to our downloads web service.
 */
final class DownloadServiceWrapper {
    /**
     * All state is static and shared by the whole process. resetData clears it, so the next calls
     * build a new service and a new update thread.
     */
    private static DownloadWebServiceV2 theService = null;
    private static UpdateCheckThread updateCheckThread = null;
    private static String serviceLocation; 
    private static Server[] serverArray;

    public static void resetData() {
        theService = null;
        updateCheckThread = null;
        serviceLocation = null; 
        serverArray = null;
    }

    // static class...
    private DownloadServiceWrapper() {
    }

    /**
     * Return our initialized stub
     */
    static DownloadWebServiceV2 getDownloadsWebService() {

        // Created lazily from the current location. A later setServiceLocation does not affect an
        // instance that already exists.
        if (theService == null) {
            String serviceLocation = getServiceLocation();
            theService = new DownloadWebServiceV2(serviceLocation);
        }

        return theService;
    }
    
    /**
     * Did we connect?
     */
    static boolean couldNotConnect() {
        // Also true when the service has never been created.
        return ((theService == null) || !theService.isConnected());
    }

    
    private static UpdateCheckThread getUpdateCheckThread() {
        if (updateCheckThread == null) {
            updateCheckThread = new UpdateCheckThread();
        }

        return updateCheckThread;
    }

    /**
     * Set this programatically to specify an override for the service location. Note that if the
     * service has already been initialized, this will have no impact.
     */
    static void setServiceLocation(String updateURL) {
        serviceLocation = updateURL;
    }

    /**
     * Return the location of our downloads web service
     */
    static String getServiceLocation() {
        // Once the service exists, the endpoint it reports replaces any override set earlier.
        if (theService != null) {
            serviceLocation = theService.getEndpointURL();
        }
        return serviceLocation;
    }

    static boolean getWebData() {
        // Blocks until the retrieval thread finishes. The server list is stored even when the
        // thread reports failure.
        ProductDataRetrievalThread fileListThread = new ProductDataRetrievalThread(theService);
        fileListThread.startAndWait();
        serverArray = fileListThread.getServerArray();
        return fileListThread.success();
    }

    static void checkForUpdates() {
        // Always replaces the cached thread, so later queries read this check's results.
        updateCheckThread = new UpdateCheckThread();
        updateCheckThread.checkForUpdates();
    }

    static boolean newOrUpdatedProductsAvailable() {
        return getUpdateCheckThread().newOrUpdatedProductsAvailable();
    } 

    static Server[] getServerArray() {
        return serverArray;
    }


    static boolean noWebButNewProds() {
        return getUpdateCheckThread().noWebButNewProds();
    }

}
