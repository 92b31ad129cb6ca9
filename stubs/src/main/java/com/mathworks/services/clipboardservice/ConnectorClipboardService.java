package com.mathworks.services.clipboardservice;

/*
 * Stand-in for the host connector's clipboard service (com.mathworks.services.clipboardservice),
 * which hands the system clipboard to the host's web pages. The connector is not rebuilt: the
 * service is a single instance that its callers bring up.
 */
public final class ConnectorClipboardService {
    private static final ConnectorClipboardService INSTANCE = new ConnectorClipboardService();

    private ConnectorClipboardService() {
    }

    public static ConnectorClipboardService getInstance() {
        return INSTANCE;
    }
}
