package com.mathworks.toolbox.apps.model;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.WritableConfiguration;

import java.util.Objects;

/**
 * <p>
 * Utility methods for keeping an app's {@code param.appname} in sync with the name of its
 * configuration.
 */
public class AppNameUtils {

    /**
     * Constructs a new {@code AppNameUtils} object.
     * <p>
     * {@code AppNameUtils} is utility class. Any attempt to instantiate it will throw an
     * {@link AssertionError}.
     */
    private AppNameUtils() {
        throw new AssertionError(AppNameUtils.class.getSimpleName() + " is a utility class.");
    }

    /**
     * Updates the {@code param.appname} field to match the name of the {@code
     * writableConfiguration}.
     * <p>
     * The app name is taken from {@link ReadableConfiguration#getName()}; an empty name is used
     * if that returns null.
     *
     * @param pWritableConfiguration configuration to be updated
     */
    public static void renameAppNameToMatch(final WritableConfiguration pWritableConfiguration) {
        // Writes only when the stored name differs, so a configuration already in sync is left
        // untouched.
        if (!isAppNameSynchronized(pWritableConfiguration)) {
            pWritableConfiguration.setParamAsString("param.appname", nameFromConfig(
                    pWritableConfiguration));
        }
    }

    private static boolean isAppNameSynchronized(final ReadableConfiguration pReadableConfiguration) {
        final String appName = pReadableConfiguration.getParamAsString("param.appname");
        // Objects.equals treats two nulls as equal, so a null name with a null appname counts as
        // in sync and nothing is written.
        return Objects.equals(pReadableConfiguration.getName(), appName);
    }

    private static String nameFromConfig(final ReadableConfiguration pReadableConfiguration) {
        final String configName = pReadableConfiguration.getName();

        // A null name becomes an empty string, so param.appname is never set to null.
        return configName != null ? configName : "";
    }
}
