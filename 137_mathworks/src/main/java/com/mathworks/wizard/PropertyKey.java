package com.mathworks.wizard;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Properties which are used by the installer.
 */
public enum PropertyKey {

    /**
     * The first name of each constant is canonical, and any further names are aliases. For
     * example, INPUT_FILE accepts "inputFile" or "if".
     */
    ROOTDIR("root"),
    INPUT_FILE("inputFile", "if"),
    OUTPUT_FILE("outputFile", "of"),
    DEBUG("debug"),
    MODE("mode"),
    CONNECTION_MODE("connectionMode"),
    LWS("lws"),
    AWS("aws"),
    DWS("dws"),
    TIME_OUT("wsTimeout"),
    LICENSE_FILE_PATH("licensePath"),
    ACTIVATION_PROPERTIES_FILE("activationPropertiesFile"),
    PROXY_HOST("proxyHost"),
    PROXY_PORT("proxyPort"),
    PROXY_USER("proxyUser"),
    PROXY_PASSWORD("proxyPassword"),
    USE_SYSTEM_PROXIES("useSystemProxies"),
    CONSOLE_LOG("consoleLog"),
    TOKEN("token"),
    EMAIL("email"),
    AUTOMATED_TIMEOUT("automatedModeTimeout"),
    STANDALONE("standalone"),
    DOWNLOAD_ONLY("downloadonly"),
    INSTALL_BUNDLE("installbundle"),
    ENTITLEMENT_ID("entitlementId"),
    INSTALL_LICENSE_FILE_DIR("installLicenseFileDir"),
    ACTIVATION_LOG_FILE("activationLogFile"),
    PREVENT_MATLAB_LAUNCH("preventMatlabLaunch"),
    MATLAB_ARGS("matlabargs"),
    ONLINE_LICENSING_FOR_ALL("enableLNU"),
    ADDON_MODE("addonMode"),
    RUNNING_FROM_DVD_ROOT("runningFromDVDRoot");

    private final List<String> valueList;

    PropertyKey(final String... s) {
        // Each constant needs at least one name, because get() reads index 0.
        valueList = Arrays.asList(s);
    }

    /**
     * Gets the "canonical" name.  Useful when constructing options.
     */
    public String get() {
        return valueList.get(0);
    }

    /**
     * @param value The value to check for.
     * @return True if the value is a match to any item in the valueList.  Case insensitive.
     */
    public boolean matches(final String value) {
        for (final String s : valueList) {
            // Comparison ignores case. A null value matches nothing and returns false.
            if (s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the property value associated with the given property name. If the property key can have multiple names,
     * then it checks against all of the names and returns the first one found.
     *
     * @param values the properties
     * @return the property or an empty string
     */
    public String getProperty(final Properties values) {
        return getProperty(values, "");
    }

    /**
     * Gets the property value associated with the given property name. If the property key can have multiple names,
     * then it checks against all of the names and returns the first one found.
     *
     * @param values       the properties
     * @param defaultValue the default value to return if the property isn't set
     * @return the property or the default value
     */
    public String getProperty(final Properties values, final String defaultValue) {
        // Unlike matches(), this lookup is case-sensitive. Names are tried in declared order, so
        // "inputFile" wins over "if" when both are set.
        for (final String name : valueList) {
            if (values.containsKey(name)) {
                return values.getProperty(name);
            }
        }
        // Used only when no name is present. A present but empty value is returned as-is.
        return defaultValue;
    }
}
