package com.mathworks.appmanagement.addons;

import com.mathworks.appmanagement.InstalledAppMetadata;

import java.io.IOException;

/** Helpers of the app management. */
public final class AppManagerUtils {
    private AppManagerUtils() {
    }

    /**
     * The identifier of one installation of an app: its guid and the time it was installed, so a
     * reinstallation gets a new one.
     */
    public static String generateInstallationIdentifier(final InstalledAppMetadata appMetadata) throws IOException {
        return appMetadata.getGuid() + "_" + appMetadata.getInstallDate().getTime();
    }
}
