/*
 * Represents a plain file in the IDE as an artifact that always reports isFile() true and
 * isSourceArtifact() false, with editability fixed at construction. A CoderFileBackingStore is
 * created for the file's location so that the document can be reached through
 * getDocumentBackingStore.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.toolbox.coder.nide.editor.CoderFileBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;

import javax.swing.text.Document;

/**
 * A generic implementation of a file artifact.
 */
public class NideFileArtifact implements NideArtifact {
    private final BackingStore<Document> fBackingStore;
    private final FileStorageLocation fStorageLocation;
    private final boolean fEditable;

    public NideFileArtifact(final FileStorageLocation storageLocation, final boolean editable) {
        // One backing store per artifact, built from the same location the artifact reports.
        fBackingStore = new CoderFileBackingStore(storageLocation);
        fStorageLocation = storageLocation;
        fEditable = editable;
    }

    public NideFileArtifact(final File file, final boolean editable) {
        // Wraps the file in a new FileStorageLocation.
        this(new FileStorageLocation(file), editable);
    }

    @Override
    public boolean isEditable() {
        return fEditable;
    }

    //========================================================================
    //NideArtifact methods
    //========================================================================
    @Override
    public final boolean isFile() {
        // Final, so subclasses cannot change how artifact sets classify this artifact: it is
        // always indexed by its file there.
        return true;
    }

    @Override
    public final boolean isSourceArtifact() {
        return false;
    }

    @Override
    public final File getFile() {
        return fStorageLocation.getFile();
    }

    @Override
    public final StorageLocation getStorageLocation() {
        return fStorageLocation;
    }

    @Override
    public BackingStore<Document> getDocumentBackingStore() {
        return fBackingStore;
    }

    @Override
    public NideSourceArtifact getAsSourceArtifact() {
        // This is not a source artifact, so callers must check isSourceArtifact() before calling
        // this.
        throw new UnsupportedOperationException();
    }
}
