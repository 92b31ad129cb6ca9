/*
 * Marks a named target span in a source file; the analyzer makes one per named HTML anchor, and
 * each CodeReference copies its identifier.
 */
package com.mathworks.toolbox.coder.report.html;

import com.mathworks.toolbox.coder.model.Interval;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class CodeAnchor extends CodeMarkup {
    /**
     * Serialized to JSON as Identifier, because the analyzer's field naming strategy drops the
     * leading f.
     */
    private final String fIdentifier;

    CodeAnchor(final @NotNull File source, final @NotNull String identifier,
            final @NotNull Interval interval) {
        super(source, CodeMarkupType.ANCHOR, interval);
        fIdentifier = identifier;
    }

    /**
     * Returns this anchor's unique identifier; never {@code null}.
     */
    public @NotNull String getIdentifier() {
        return fIdentifier;
    }
}
