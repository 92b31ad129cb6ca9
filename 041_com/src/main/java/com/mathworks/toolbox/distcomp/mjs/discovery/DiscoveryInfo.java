package com.mathworks.toolbox.distcomp.mjs.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This is the object registered with lookup services, so it must stay serializable. All fields are
 * final, and the map is copied on the way in and on the way out.
 */
public final class DiscoveryInfo implements Serializable {
    /**
     * Changing this value breaks deserialization of instances serialized with the old value.
     */
    private static final long serialVersionUID = 1L;
    
    private final UUID fID;
    private final String fName;
    private final String fHostName;
    private final String fLookupURL;
    private final int fVersionNum;
    private final String fRelease;
    private final int fSecurityLevel;
    private final boolean fRequireClientCertificate;
    private final int fMinimumCompatibleVersionNum;
    private final String fMinimumCompatibleRelease;
    /**
     * This map is never exposed directly, so later changes by callers cannot alter a published
     * instance.
     */
    private final Map<String, String> fAdditionalInfo;

    /**
     * Construct a discovery info object.
     *
     * @param additionalInfo arbitrary key/value pairs
     */
    public DiscoveryInfo(UUID id,
                         String name,
                         String hostName,
                         String lookupURL,
                         int versionNum,
                         String release,
                         int securityLevel,
                         boolean requireClientCertificate,
                         int minimumCompatibleVersionNum,
                         String minimumCompatibleRelease,
                         Map<String, String> additionalInfo) {
        fID = id;
        fName = name;
        fHostName = hostName;
        fLookupURL = lookupURL;
        fVersionNum = versionNum;
        fRelease = release;
        fSecurityLevel = securityLevel;
        fRequireClientCertificate = requireClientCertificate;
        fMinimumCompatibleVersionNum = minimumCompatibleVersionNum;
        fMinimumCompatibleRelease = minimumCompatibleRelease;

        // Copies the caller's map so later changes to it have no effect. A null map throws
        // NullPointerException.
        fAdditionalInfo = new HashMap<>(additionalInfo);
    }

    /**
     * Get the id.
     */
    public UUID getID() {
        return fID;
    }
    
    /**
     * Get the name.
     */
    public String getName() {
        return fName;
    }

    /**
     * Get the host name.
     */
    public String getHostName() {
        return fHostName;
    }
    
    /**
     * Get the lookup URL.
     */
    public String getLookupURL() {
        return fLookupURL;
    }
    
    /**
     * Get the MJS release.
     */
    public String getRelease() {
        return fRelease;
    }

    /**
     * Get the MJS version number.
     */
    public int getVersionNum() {
        return fVersionNum;
    }
    
    /**
     * Get the security level.
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * Get if a client certificate is required.
     */
    public boolean getRequireClientCertificate() {
        return fRequireClientCertificate;
    }

    /**
     * Get the minimum backward-compatible MJS version number.
     */
    public int getMinimumCompatibleVersionNum() {
        return fMinimumCompatibleVersionNum;
    }

    /**
     * Get the minimum backward-compatible MJS release.
     */
    public String getMinimumCompatibleRelease() {
        return fMinimumCompatibleRelease;
    }
    
    /**
     * Get the additional key/value pairs.
     */
    public Map<String, String> getAdditionalInfo() {
        // Returns a fresh copy on each call. Changes to it do not affect this object.
        return new HashMap<>(fAdditionalInfo);
    }
}
