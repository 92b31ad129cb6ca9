/*
 * Keeps an insertion-ordered set of IDE artifacts under a fixed key and display name, plus an
 * index from file to artifact for the artifacts whose isFile() is true. Additions and removals go
 * through addIDEArtifact, removeArtifact, removeIDEArtifact or setIDEArtifacts. These update both
 * structures together, call the matching abstract hook for the subclass, and only then notify
 * registered ArtifactSetObserver instances through the shared dispatcher. Subclasses decide how a
 * source artifact is built from a backing store. Adding an artifact already present, or removing
 * one that is absent, produces no hook or event.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.toolbox.coder.nide.editor.CoderFileBackingStore;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Document;

public abstract class NideArtifactSet {
    private final String fKey;
    /**
     * Insertion-ordered, so getArtifacts and getSourceArtifacts return artifacts in the order they
     * were added; membership relies on the artifacts' equals and hashCode.
     */
    private final Set<NideArtifact> fArtifacts;
    /**
     * Index used by getArtifactForFile and by the duplicate checks in the add methods; it holds
     * only artifacts whose isFile() is true, and a later artifact with the same file replaces the
     * earlier entry.
     */
    private final Map<File, NideArtifact> fFileArtifacts;
    /**
     * Events go out by calling ArtifactSetObserver methods on getProxyDispatcher(); observers join
     * and leave through addArtifactSetObserver and removeArtifactSetObserver.
     */
    private final ProxyEventDispatcher<ArtifactSetObserver> fDispatcher;
    private String fDisplayName;


    NideArtifactSet(String key, String displayName) {
        fKey = key;
        fArtifacts = new LinkedHashSet<NideArtifact>();
        fFileArtifacts = new HashMap<File, NideArtifact>();
        fDispatcher = new ProxyEventDispatcher<ArtifactSetObserver>(ArtifactSetObserver.class);

        // Routed through setDisplayName so that a null name is stored as the empty string.
        setDisplayName(displayName);
    }

    NideArtifactSet(final String key) {
        this(key, null);
    }

    public String getKey() {
        return fKey;
    }

    public Set<NideArtifact> getArtifacts() {
        // Returns a copy, so callers may iterate or change it without affecting this set.
        return new LinkedHashSet<NideArtifact>(fArtifacts);
    }

    public boolean contains(final NideArtifact artifact) {
        return fArtifacts.contains(artifact);
    }


    //========================================================================
    //Adding and removing artifacts
    //========================================================================
    public NideSourceArtifact addSourceArtifact(final BackingStore<Document> backingStore) throws NideException {
        // Null when the backing store's location is not a FileStorageLocation.
        final File file = getFileFromStorageLocation(backingStore.getStorageLocation());
        // An artifact already indexed under this file is reused rather than duplicated: the
        // existing source artifact is returned, or null when the file belongs to a non-source
        // artifact, and no hook or event fires.
        if (fFileArtifacts.containsKey(file)) {
            final NideArtifact artifact = fFileArtifacts.get(file);
            return artifact.isSourceArtifact() ? artifact.getAsSourceArtifact() : null;
        } else {
            // The subclass builds the artifact and may throw NideException, in which case nothing
            // is added.
            final NideSourceArtifact sourceArtifact = createSourceArtifact(backingStore);
            addIDEArtifact(sourceArtifact);
            return sourceArtifact;
        }
    }

    public NideSourceArtifact addSourceArtifact(File file) throws NideException {
        // Wraps the file in a CoderFileBackingStore and goes through the same duplicate check.
        return addSourceArtifact(new CoderFileBackingStore(file));
    }

    public NideArtifact addFileArtifact(File file) {
        // Returns whatever artifact already owns the file, source or not, so this method never
        // registers a file twice.
        if (fFileArtifacts.containsKey(file)) {
            return fFileArtifacts.get(file);
        } else {
            // File artifacts created here are not editable.
            final NideArtifact fileArtifact = new NideFileArtifact(file, false);
            addIDEArtifact(fileArtifact);
            return fileArtifact;
        }
    }

    /**
     * Called by addSourceArtifact(BackingStore) only when the store's file is not yet indexed; the
     * result is then added through addIDEArtifact.
     */
    abstract NideSourceArtifact createSourceArtifact(final BackingStore<Document> sourceBackingStore) throws NideException;

    public void removeArtifact(final NideArtifact artifact) {
        // Set.remove returns false for a non-member, so an unknown artifact triggers no hook or
        // event.
        if (!fArtifacts.remove(artifact)) {
            return;
        }

        // The file entry is dropped before the hook runs, so the subclass and observers already
        // see the artifact gone.
        fFileArtifacts.remove(artifact.getFile());
        if (artifact.isSourceArtifact()) {
            final NideSourceArtifact sourceArtifact = artifact.getAsSourceArtifact();
            // The subclass hook runs before observers are told.
            onSourceArtifactRemoved(sourceArtifact);
            fDispatcher.getProxyDispatcher().ideSourceArtifactRemoved(this, sourceArtifact);
        } else {
            onArtifactRemoved(artifact);
            fDispatcher.getProxyDispatcher().ideArtifactRemoved(this, artifact);
        }
    }

    public void removeArtifact(final File file) {
        // Iterates over a copy because removeArtifact changes fArtifacts, which would otherwise
        // end the loop with a ConcurrentModificationException; every artifact whose file equals
        // the argument is removed, and a null argument matches none.
        final List<NideArtifact> artifactsToRemove = new LinkedList<NideArtifact>(fArtifacts);
        for (final NideArtifact artifact : artifactsToRemove) {
            if ((artifact.getFile() != null) && artifact.getFile().equals(file)) {
                removeArtifact(artifact);
            }
        }
    }

    public Set<NideSourceArtifact> getSourceArtifacts() {
        // A fresh set in insertion order; later changes to this artifact set do not show in it.
        final Set<NideSourceArtifact> sourceArtifacts = new LinkedHashSet<NideSourceArtifact>();
        for (final NideArtifact artifact : fArtifacts) {
            if (artifact.isSourceArtifact()) {
                sourceArtifacts.add(artifact.getAsSourceArtifact());
            }
        }

        return sourceArtifacts;
    }

    void setIDEArtifacts(final Collection<NideArtifact> artifacts) {
        // Snapshot of the old membership, taken before clearing, used for the change test and for
        // the hook's previous-state arguments.
        final Set<NideArtifact> prevArtifacts = new HashSet<NideArtifact>(fArtifacts);
        fArtifacts.clear();
        fArtifacts.addAll(artifacts);
        // The index is rebuilt from scratch; when two artifacts share a file, the later one in
        // iteration order wins.
        fFileArtifacts.clear();
        for (final NideArtifact artifact : fArtifacts) {
            if (artifact.isFile()) {
                fFileArtifacts.put(artifact.getFile(), artifact);
            }
        }

        // Set equality ignores order, so replacing {A, B} with {B, A} fires nothing, while going
        // from {A} to {A, C} calls onArtifactsChanged with {A}, {A, C} and the source artifacts of
        // each, then ideArtifactsChanged.
        if (!prevArtifacts.equals(fArtifacts)) {
            onArtifactsChanged(prevArtifacts, extractInfoTargets(prevArtifacts), getArtifacts(), extractInfoTargets(fArtifacts));
            fDispatcher.getProxyDispatcher().ideArtifactsChanged(this);
        }
    }

    void addIDEArtifact(final NideArtifact artifact) {
        // Set.add returns false for an artifact already present, so a duplicate skips the index
        // update, the hook and the event.
        if (fArtifacts.add(artifact)) {
            if (artifact.isFile()) {
                fFileArtifacts.put(artifact.getFile(), artifact);
            }

            // The branch is chosen by isSourceArtifact(): source artifacts get the source-specific
            // hook and event, and all others get the generic ones.
            final NideSourceArtifact sourceArtifact = artifact.isSourceArtifact() ? (NideSourceArtifact) artifact : null;
            if (sourceArtifact != null) {
                onSourceArtifactAdded(sourceArtifact);
                fDispatcher.getProxyDispatcher().ideSourceArtifactAdded(this, sourceArtifact);
            } else {
                onGenericArtifactAdded(artifact);
                fDispatcher.getProxyDispatcher().ideGenericArtifactAdded(this, artifact);
            }
        }
    }

    abstract void onGenericArtifactAdded(final NideArtifact addedArtifact);

    abstract void onSourceArtifactAdded(final NideSourceArtifact addedSourceArtifact);

    /**
     * Adds an already built source artifact directly, with no file duplicate check and no call to
     * createSourceArtifact.
     */
    void addSourceArtifact(final NideSourceArtifact artifact) {
        addIDEArtifact(artifact);
    }

    abstract void onArtifactRemoved(final NideArtifact removedArtifact);

    abstract void onSourceArtifactRemoved(final NideSourceArtifact removedSourceArtifact);

    void removeIDEArtifact(final NideArtifact artifact) {
        // Same flow as removeArtifact, but the branch is picked by the runtime type
        // NideSourceArtifact rather than by isSourceArtifact().
        if (fArtifacts.remove(artifact)) {
            fFileArtifacts.remove(artifact.getFile());
            if (artifact instanceof NideSourceArtifact) {
                final NideSourceArtifact sourceArtifact = (NideSourceArtifact) artifact;
                onSourceArtifactRemoved(sourceArtifact);
                fDispatcher.getProxyDispatcher().ideSourceArtifactRemoved(this, sourceArtifact);
            } else {
                onArtifactRemoved(artifact);
                fDispatcher.getProxyDispatcher().ideArtifactRemoved(this, artifact);
            }
        }
    }

    /**
     * Receives the old set, the source artifacts in it, a copy of the new set, and the source
     * artifacts in that.
     */
    abstract void onArtifactsChanged(final Set<NideArtifact> prevArtifacts,
                                     final Set<NideSourceArtifact> prevSourceArtifacts,
                                     final Set<NideArtifact> newArtifacts,
                                     final Set<NideSourceArtifact> newSourceArtifacts);

    public void addArtifactSetObserver(final ArtifactSetObserver observer) {
        fDispatcher.addObserver(observer);
    }

    public void removeArtifactSetObserver(final ArtifactSetObserver observer) {
        fDispatcher.removeObserver(observer);
    }

    public void setDisplayName(final String displayName) {
        // Storing null as the empty string means getDisplayName never returns null.
        fDisplayName = displayName != null ? displayName : "";
    }

    public String getDisplayName() {
        return fDisplayName;
    }

    public NideArtifact getArtifactForFile(final File file) {
        // Null when no artifact with isFile() true is indexed under this file.
        return fFileArtifacts.get(file);
    }

    private static boolean isSourceArtifact(final NideArtifact artifact) {
        return artifact instanceof NideSourceArtifact;
    }

    private static File getFileFromStorageLocation(final StorageLocation storageLocation) {
        // Only a FileStorageLocation carries a file; any other location, or null, yields null.
        return storageLocation instanceof FileStorageLocation ? ((FileStorageLocation) storageLocation).getFile() : null;
    }

    private static Set<NideSourceArtifact> extractInfoTargets(final Set<NideArtifact> artifacts) {
        // Keeps only NideSourceArtifact instances, in the input's iteration order; an empty input
        // gives an empty set.
        final Set<NideSourceArtifact> infoTargets = new LinkedHashSet<NideSourceArtifact>();
        for (NideArtifact artifact : artifacts) {
            if (artifact instanceof NideSourceArtifact) {
                infoTargets.add((NideSourceArtifact) artifact);
            }
        }

        return infoTargets;
    }

    /**
     * Callbacks are sent through fDispatcher; each add or remove callback follows the matching
     * subclass hook.
     */
    interface ArtifactSetObserver {

        /**
         * Called when an 'artifact' is added to the set.
         */
        void ideGenericArtifactAdded(final NideArtifactSet artifactSet, final NideArtifact artifact);

        /**
         * Called when a 'source artifact' is added to the set.
         */
        void ideSourceArtifactAdded(final NideArtifactSet artifactSet, final NideSourceArtifact sourceArtifact);

        /**
         * Sent for a removed artifact that is not a source artifact.
         */
        void ideArtifactRemoved(final NideArtifactSet artifactSet, final NideArtifact artifact);

        /**
         * Sent for a removed source artifact.
         */
        void ideSourceArtifactRemoved(final NideArtifactSet artifactSet, final NideSourceArtifact sourceArtifact);

        /**
         * Sent only from setIDEArtifacts, and only when the new membership differs from the old.
         */
        void ideArtifactsChanged(final NideArtifactSet set);
    }
}
