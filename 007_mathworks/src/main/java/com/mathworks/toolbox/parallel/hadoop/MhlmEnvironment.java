package com.mathworks.toolbox.parallel.hadoop;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the MATLAB Hosted License Manager environment variables
 */
public class MhlmEnvironment {

    private String fMLMWebLicense = null;
    private String fMLMWebUserCred = null;
    private String fMLMWebId = null;
    private String fLicenseNumber = null;

    private static final String MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE = "MLM_WEB_LICENSE"; //$NON-NLS-1$
    private static final String MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE = "MLM_WEB_USER_CRED"; //$NON-NLS-1$
    private static final String MLM_WEB_ID_ENVIRONMENT_VARIABLE = "MLM_WEB_ID"; //$NON-NLS-1$
    private static final String LICENSE_NUMBER_ENVIRONMENT_VARIABLE = "PARALLEL_SERVER_LICENSE_NUMBER";  //$NON-NLS-1$

    /**
     * Returns a map containing names (ie MLM_WEB_LICENSE, MLM_WEB_USER_CRED etc)
     * and values for all non-null MHLM environment entries.
     * @return a map of environment entries suitable for adding to the runtime environment
     * when launching a MATLAB process
     */
    public Map<String, String> getAsEnvironmentMap() {
        // A new HashMap on every call, with no set iteration order. Only null values are left out;
        // an empty string is still passed through as a variable.
        Map<String, String> map = new HashMap<String, String>();
        if (getMLMWebLicense() != null) {
            map.put(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE, getMLMWebLicense());
        }
        if (getMLMWebUserCred() != null) {
            map.put(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE, getMLMWebUserCred());
        }
        if (getMLMWebId() != null) {
            map.put(MLM_WEB_ID_ENVIRONMENT_VARIABLE, getMLMWebId());
        }
        if (getLicenseNumber() != null) {
            map.put(LICENSE_NUMBER_ENVIRONMENT_VARIABLE, getLicenseNumber());
        }
        return map;
    }

    /**
     * Get the value of fMLMWebLicense
     *
     * @return the MATLAB License Info, may be null if not set.
     */
    public String getMLMWebLicense() {
        // The getters return exactly what was set. getAsEnvironmentMap calls them rather than
        // reading the fields, so it sees the same values.
        return fMLMWebLicense;
    }

    /**
     * Get the value of fMLMWebUserCred
     *
     * @return the MATLAB Web User Credentials, may be null if not set.
     */
    public String getMLMWebUserCred() {
        return fMLMWebUserCred;
    }

    /**
     * Get the value of fMLMWebId
     *
     * @return the MATLAB Web ID, may be null if not set.
     */
    public String getMLMWebId() {
        return fMLMWebId;
    }

    /**
     * Get the value of fLicenseNumber
     * @return the parallel server license number used to authenticate with WEB MLM, may be null if not set.
     */
    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    /**
     * Set the value of fMLMWebLicense
     *
     * @param mLMWebLicense new value
     */
    public void setMLMWebLicense(String mLMWebLicense) {
        this.fMLMWebLicense = mLMWebLicense;
    }

    /**
     * Set the value of fMLMWebUserCred
     *
     * @param mLMWebUserCred new value
     */
    public void setMLMWebUserCred(String mLMWebUserCred) {
        this.fMLMWebUserCred = mLMWebUserCred;
    }

    /**
     * Set the value of fMLMWebId
     *
     * @param mLMWebId new value
     */
    public void setMLMWebId(String mLMWebId) {
        this.fMLMWebId = mLMWebId;
    }

    /**
     * Set the value of fLicenseNumber
     *
     * @param fLicenseNumber new value
     */
    public void setLicenseNumber(String fLicenseNumber) {
        this.fLicenseNumber = fLicenseNumber;
    }

    /**
     * Set the value of fMLMWebLicense
     *
     * @param mLMWebLicense new value
     * @return this MhlmEnvironment object, with the new MLMWebLicense set
     */
    public MhlmEnvironment withMLMWebLicense(String mLMWebLicense) {
        // The with* methods delegate to the setters and return this. This allows chained
        // construction such as in MatlabConfiguration.getMhlmEnvironment.
        setMLMWebLicense(mLMWebLicense);
        return this;
    }

    /**
     * Set the value of fMLMWebUserCred
     *
     * @param mLMWebUserCred new value
     * @return this MhlmEnvironment object, with the new MLMWebUserCred set
     */
    public MhlmEnvironment withMLMWebUserCred(String mLMWebUserCred) {
        setMLMWebUserCred(mLMWebUserCred);
        return this;
    }

    /**
     * Set the value of fMLMWebId
     *
     * @param mLMWebId new value
     * @return this MhlmEnvironment object, with the new MLMWebId set
     */
    public MhlmEnvironment withMLMWebId(String mLMWebId) {
        setMLMWebId(mLMWebId);
        return this;
    }

    /**
     * Set the value of fLicenseNumber
     *
     * @param licenseNumber new value
     * @return this MhlmEnvironment object, with the new LicenseNumber set
     */
    public MhlmEnvironment withLicenseNumber(String licenseNumber) {
        setLicenseNumber(licenseNumber);
        return this;
    }
}
