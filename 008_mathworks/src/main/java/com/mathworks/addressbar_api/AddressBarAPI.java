package com.mathworks.addressbar_api;

import java.net.URL;
import java.nio.file.Path;

/**
 * A folder that the address bar shows under a friendly name (and icon) of its own, in place of its
 * path: a plug-in registers it.
 */
public interface AddressBarAPI {
    Path getLocation();

    String getDisplayName();

    String getId();

    URL getIcon();

    boolean hasIcon();

    boolean useIconForSubFolders();

    boolean isEnabled();
}
