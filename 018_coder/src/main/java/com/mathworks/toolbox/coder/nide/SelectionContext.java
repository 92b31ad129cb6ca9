/*
 * Immutable value describing what was selected in the IDE: an info location, a source artifact or
 * another artifact. Instances are built only through the static factories, so the type and the
 * artifact always agree. Equality and hashing cover the type, the info location and the artifact,
 * so equal selections compare equal and can serve as keys.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionContext {
    private final SelectionType fSelectionType;
    private final MappedInfoLocation<?> fInfoLocation;
    private final NideArtifact fArtifact;

    public static enum SelectionType {
        INFO_LOCATION,
        SOURCE_ARTIFACT,
        ARTIFACT
    }

    private SelectionContext(final SelectionType selectionType,
                             final MappedInfoLocation<?> infoLocation,
                             final NideArtifact artifact,
                             final Function reserved) {
        fSelectionType = selectionType;
        fInfoLocation = infoLocation;
        fArtifact = artifact;
    }

    public @NotNull SelectionType getSelectionType() {
        return fSelectionType;
    }

    public @Nullable MappedInfoLocation<?> getInfoLocation() {
        return fInfoLocation;
    }

    /**
     * Derived from the stored artifact rather than from the selection type, so an info-location
     * selection whose artifact is a source artifact also returns it here.
     */
    public @Nullable NideSourceArtifact getSourceArtifact() {
        return (getArtifact() != null && getArtifact().isSourceArtifact()) ? (NideSourceArtifact) getArtifact() : null;
    }

    public @Nullable NideArtifact getArtifact() {
        return fArtifact;
    }

    public static SelectionContext infoLocationSelection(final @Nullable MappedInfoLocation<?> infoLocation) {
        // The artifact is taken from the location itself; a null location gives an INFO_LOCATION
        // selection with no artifact.
        return new SelectionContext(SelectionType.INFO_LOCATION, infoLocation,
                                    infoLocation != null ? infoLocation.getArtifact() : null, null);
    }

    public static SelectionContext artifactSelection(final @Nullable NideArtifact artifact) {
        return artifactSelection(artifact, 1);
    }

    public static SelectionContext artifactSelection(final @Nullable NideArtifact artifact, final int reserved) {
        // A source artifact yields SOURCE_ARTIFACT, and anything else, including null, yields
        // ARTIFACT; for example, artifactSelection(null) has type ARTIFACT, a null artifact, and
        // getSourceArtifact() returning null.
        return new SelectionContext(artifact != null && artifact.isSourceArtifact() ? SelectionType.SOURCE_ARTIFACT : SelectionType.ARTIFACT,
                                    null, artifact, null);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SelectionContext that = (SelectionContext) o;

        if (fArtifact != null ? !fArtifact.equals(that.fArtifact) : that.fArtifact != null) return false;
        if (fInfoLocation != null ? !fInfoLocation.equals(that.fInfoLocation) : that.fInfoLocation != null) return false;
        if (fSelectionType != that.fSelectionType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal contexts hash alike;
        // fSelectionType is never null because every factory sets it.
        int result = fSelectionType.hashCode();
        result = 31 * result + (fInfoLocation != null ? fInfoLocation.hashCode() : 0);
        result = 31 * result + (fArtifact != null ? fArtifact.hashCode() : 0);
        return result;
    }
}
