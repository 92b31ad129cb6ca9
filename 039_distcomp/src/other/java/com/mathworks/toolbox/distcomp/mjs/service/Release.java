package com.mathworks.toolbox.distcomp.mjs.service;

import net.jini.entry.AbstractEntry;

/**
 * Expresses a release requirement as an Entry.
 */
public final class Release extends AbstractEntry {
    private static final long serialVersionUID = 1L;
    private static final Integer CURRENT_VERSION_NUM = 24;

    /**
     * The version number of this release.
     */
    public Integer fVersionNum;
    
    /**
     * Returns a release template suitable for implementing a ServiceTemplate 
     * which matches the current version.
     */
    public Release() {
        this.fVersionNum = CURRENT_VERSION_NUM;
    }
    
    /**
     * Returns a release template suitable for implementing a ServiceTemplate 
     * which matches the given version number.
     */
    public Release(final Integer versionNum) {
        this.fVersionNum = versionNum;
    }
}
