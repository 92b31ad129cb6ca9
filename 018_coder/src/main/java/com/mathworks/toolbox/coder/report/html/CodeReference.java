package com.mathworks.toolbox.coder.report.html;

import com.mathworks.toolbox.coder.model.Interval;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable class that models a text reference within a coder-report source
 * file.
 * 
 */
public final class CodeReference extends CodeMarkup {
    /**
     * transient keeps Gson from serializing the whole anchor, so the JSON carries only
     * "ReferentIdentifier". Readers match that against an anchor's "Identifier".
     */
    private final transient CodeAnchor fReferent;
    private final String fReferentIdentifier;

    /**
     * Creates a new code reference represented with the given text interval and
     * referent.
     * 
     * @param source
     *            the file containing this reference
     * @param referent
     *            this reference's referent anchor; cannot be {@code null}
     * @param interval
     *            the location of this reference
     * @throws NullPointerException
     *             if the referent anchor is {@code null}
     */
    public CodeReference(final @NotNull File source, final @NotNull CodeAnchor referent,
            final @NotNull Interval interval) {
        super(source, CodeMarkupType.REFERENCE, interval);
        fReferent = referent;
        // Reading the identifier here makes a null referent fail at construction with
        // NullPointerException, as documented.
        fReferentIdentifier = referent.getIdentifier();
    }

    /**
     * Returns this reference's referent anchor's identifier; never
     * {@code null}.
     */
    public @NotNull String getReferentIdentifier() {
        return fReferentIdentifier;
    }
}
