package com.mathworks.toolbox.slproject.project.references;

import java.util.UUID;

/**
 * A base implementation of {@link FolderReference}s that contain a unique identifier.
 * 
 */
public abstract class IdentifiableFolderReference implements FolderReference {
    private final String fUuid;

    protected IdentifiableFolderReference(String uuid) {
        fUuid = uuid;
    }    

    /**
     * Each instance made this way gets a fresh random UUID. The other constructor keeps a given id
     * unchanged.
     */
    protected IdentifiableFolderReference() {
        this(UUID.randomUUID().toString());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getUUID() {
        return fUuid;
    }
}
