package com.mathworks.services.mlapp;

/**
 * Stand-in for the host's app file support (com.mathworks.services.mlapp, in no part). The app
 * designer is not in this build, so the app (.mlapp) feature is off unless the system property
 * "mlapp.enabled" turns it on. Called members only.
 */
public final class MlappFeatureUtils {
    private MlappFeatureUtils() {
    }

    public static boolean isMlappEnabled() {
        return Boolean.getBoolean("mlapp.enabled");
    }
}
