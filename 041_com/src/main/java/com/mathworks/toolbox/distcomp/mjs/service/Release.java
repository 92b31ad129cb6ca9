package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.Version;

import net.jini.entry.AbstractEntry;

/**
 * Attribute used by Jini to confirm the nature of the service being used in the cluster. 
 */
public final class Release extends AbstractEntry
{
    private static final long serialVersionUID = 1L;

    /**
     * the current version of the MJS number.
     */
    private static final Integer CURRENT_VERSION_NUM = Version.VERSION_NUM;

    /**
     * The version number of the release; a Release entry may be given to
     * other instances of the MJS to match against.
     */
    public Integer fVersionNum;

    /**
     * Jini entries need a public no-argument constructor and public object fields. A null
     * fVersionNum acts as a wildcard when the entry is used as a lookup template.
     */
    public Release() 
    {
        // Defaults to the running version, so a template built this way matches only services of
        // the same version.
        fVersionNum = CURRENT_VERSION_NUM;
    }

    public Release(Integer versionNum) 
    {
        fVersionNum = versionNum;
    }
}
