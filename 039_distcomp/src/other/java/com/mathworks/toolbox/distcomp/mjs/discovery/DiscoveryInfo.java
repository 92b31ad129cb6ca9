/*
 * Holds the fields that describe one discovered service as a serializable value passed through
 * lookup services. Every field is set once in the constructor and only read afterward. The
 * additional-info map is copied on the way in and on the way out, so neither the constructor's
 * caller nor getter callers can change the stored map. No other argument is checked for null.
 */
package com.mathworks.toolbox.distcomp.mjs.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DiscoveryInfo implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final UUID fID;
    private final String fName;
    private final String fHostName;
    private final String fLookupURL;
    private final int fVersionNum;
    private final String fRelease;
    /**
     * Stored as given; this class puts no range on it.
     */
    private final int fSecurityLevel;
    private final int fMinimumCompatibleVersionNum;
    private final String fMinimumCompatibleRelease;
    private final Map<String, String> fAdditionalInfo;

    public DiscoveryInfo(final UUID id, final String name, final String hostName, final String lookupURL, final int version, String release, final int securityLevel, final int minimumCompatibleVersion, final String minimumCompatibleRelease, Map<String, String> additionalInfo)
    {
        fID = id;
        fName = name;
        fHostName = hostName;
        fLookupURL = lookupURL;
        fVersionNum = version;
        fRelease = release;
        fSecurityLevel = securityLevel;
        fMinimumCompatibleVersionNum = minimumCompatibleVersion;
        fMinimumCompatibleRelease = minimumCompatibleRelease;
        // The copy cuts off any link to the caller's map; a null map throws NullPointerException
        // from the HashMap constructor.
        fAdditionalInfo = new HashMap<String, String>(additionalInfo);
    }

    public UUID getID()
    {
        return fID;
    }

    public String getName()
    {
        return fName;
    }

    public String getHostName()
    {
        return fHostName;
    }

    public String getLookupURL()
    {
        return fLookupURL;
    }

    public String getRelease()
    {
        return fRelease;
    }

    public int getVersionNum()
    {
        return fVersionNum;
    }

    public int getSecurityLevel()
    {
        return fSecurityLevel;
    }
    
    public int getMinimumCompatibleVersionNum()
    {
        return fMinimumCompatibleVersionNum;
    }

    public String getMinimumCompatibleRelease()
    {
        return fMinimumCompatibleRelease;
    }

    public Map<String, String> getAdditionalInfo()
    {
        // Returns a fresh copy on every call, so a caller's changes affect only its own copy.
        return new HashMap<>(fAdditionalInfo);
    }
}
