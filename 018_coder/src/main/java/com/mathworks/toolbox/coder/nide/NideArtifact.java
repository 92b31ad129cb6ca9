package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;

import java.io.File;

import javax.swing.text.Document;

/**
 * The {@link NideArtifact} class represents all non-project artifacts managed
 * by the coder-NIDE.
 */
public interface NideArtifact {
    /**
     * Returns true if this artifact represents an editable artifact.
     */
    boolean isEditable();

    /**
     * Returns true if this artifact corresponds directly to never-opened code
     * file.
     */
    boolean isFile();

    /**
     * Returns true if this artifact represents an editable code file.
     */
    boolean isSourceArtifact();

    /**
     * Returns this artifact as a NideSourceArtifact.
     */
    NideSourceArtifact getAsSourceArtifact();

    /**
     * Returns the file associated with this artifact, or null if no such file exists.
     */
    File getFile();

    /**
     * Returns the {@link BackingStore} tied to this artifact, or null
     * if this artifact is not represented by a BackingStore.
     */
    BackingStore<Document> getDocumentBackingStore();

    /**
     * Returns the {@link StorageLocation} associated with this artifact,
     * or null if no such location exists.
     */
    StorageLocation getStorageLocation();
}
