package com.mathworks.mlwebservices;

import com.mathworks.webservices.urlmanager.UrlManager;
import com.mathworks.webservices.urlmanager.UrlManagerFactory;

/**
 * Resolves service URLs by key through a UrlManager. Most getters let an environment variable
 * replace the looked-up URL.
 */
public class WSEndPoints {
    @Deprecated
    public static String getUsageDataWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.USAGE_DATA_SERVICE, "MW_USAGEDATA_SERVICE");
    }
    @Deprecated
    public static String getInstallerDDUXWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.DDUXWS, "MW_DDUXWS");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getActivationServiceEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.ACTIVATION_SERVICE, "MW_MWAWS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getContentWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.CONTENT_SERVICE, "MW_CWS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getDownloadWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.DOWNLOADS_SERVICE, "MW_DWS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getSegvWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.SEGV_SERVICE, "MW_SEGV_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getCloudConsoleEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.CLOUD_CENTER_SERVICE, "MW_CLOUD_CONSOLE_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getMWLicServerEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.LICENSE_SERVICE, "MLM_WEB_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getLoginWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.LOGIN_SERVICE, "MW_LOGIN_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getSupportRequestWSEndPoint() {
        // The variable name is mixed-case. Where environment names are case-sensitive, it must be
        // set exactly as written.
        return getURLFromKeyOrOverride(UrlManager.SERVICE_REQUEST_SERVICE, "MW_SR_Service");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getMathWorksEndPoint() {
        // The empty variable name disables the override, so this URL always comes from the
        // UrlManager.
        return getURLFromKeyOrOverride(UrlManager.MATHWORKS_DOT_COM, "");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getHelpEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.HELP, "MW_HELP");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getExamplesEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.EXAMPLES, "MW_EXAMPLES");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getGDSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.GDS, "MW_GDS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getGDSJobsEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.GDS_JOBS, "MW_GDS_JOBS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getUDCEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.UDC, "MW_UDC");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getUDCPingEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.UDCPING, "MW_UDC_PING");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getSSIDWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.SSID, "MW_SSI_DWS_SERVICE");
    }
    /**
     * @deprecated Use {@link #getEndPointByKey(String key)} instead
     */
    @Deprecated
    public static String getMCRDWSEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.MCR_SERVICE, "MW_MCR_DWS_SERVICE");
    }

    /**
     * This getter still honours the MW_LCMPC override.
     */
    public static String getLCMPCEndPoint() {
        return getURLFromKeyOrOverride(UrlManager.LCMPC, "MW_LCMPC");
    }

    /**
     * A non-empty environment variable wins; an unset or empty one falls back to the UrlManager.
     * The override is returned unchanged, with no format check. For example, with MW_MWAWS_SERVICE
     * set to a URL, getActivationServiceEndPoint returns that string.
     */
    private static String getURLFromKeyOrOverride(String key, String envVar) {
        String overrideURL = null;
        if (envVar != null && !envVar.isEmpty()) {
            overrideURL = System.getenv(envVar);
        }
        if (overrideURL == null || overrideURL.isEmpty()) {
            // A new manager is created on every lookup; nothing is cached here.
            UrlManager manager = UrlManagerFactory.createUrlManager();
            return manager.getUrl(key);
        }
        return overrideURL;
    }
    /* Generic way of accessing URLs, use this instead of the above */
    public static String getEndPointByKey(String key) {
        // Unlike the getters above, no environment variable can override this result.
        UrlManager manager = UrlManagerFactory.createUrlManager();
        return manager.getUrl(key);
    }
}
