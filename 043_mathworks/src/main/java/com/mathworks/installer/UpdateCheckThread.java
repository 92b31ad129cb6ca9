package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.gen.Server;

/**
 * Asks the download service whether it offers products that are newer than, or missing from, this
 * installation source.
 */
final class UpdateCheckThread {

    private boolean fNewProducts;

    void checkForUpdates() {
        fNewProducts = false;
        if (!DownloadServiceWrapper.couldNotConnect() && DownloadServiceWrapper.getWebData()) {
            Server[] servers = DownloadServiceWrapper.getServerArray();
            fNewProducts = servers != null && servers.length > 0;
        }
    }

    boolean newOrUpdatedProductsAvailable() {
        return fNewProducts;
    }

    /**
     * New products are offered, but the user chose not to use the web services.
     */
    boolean noWebButNewProds() {
        return fNewProducts && !Installer.webServicesEnabled();
    }
}
