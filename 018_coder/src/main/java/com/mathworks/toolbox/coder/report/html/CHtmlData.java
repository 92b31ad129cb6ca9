package com.mathworks.toolbox.coder.report.html;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Common interface for immutable HTML markup data models for a source code file.
 *
 */
public interface CHtmlData {
    /**
     * Returns the paths of the source files contained in this data.
     *
     * @return the (unmodifiable) set of source file paths; never {@code null}
     */
    @NotNull Set<String> getSourceFileNames();

    /**
     * Returns a list of {@link CodeAnchor} instances in the specified file.
     *
     * @param sourceFile the path of the source file whose code anchors will be retrieved
     * @return the (unmodifiable) list of code anchors; never {@code null}
     */
    @NotNull List<CodeAnchor> getCodeAnchors(@NotNull String sourceFile);

    /**
     * Returns a list of {@link CodeReference} instances in the specified file.
     *
     * @param sourceFile the path of the source file whose code references will be retrieved
     * @return the (unmodifiable) list of code references; never {@code null}
     */
    @NotNull List<CodeReference> getCodeReferences(@NotNull String sourceFile);

    /**
     * Returns a list of {@link CodeTrace} instances in the specified file.
     *
     * @param sourceFile the path of the source file whose code traces will be retrieved
     * @return the (unmodifiable) list of code traces; never {@code null}
     */
    @NotNull List<CodeTrace> getCodeTraces(@NotNull String sourceFile);
}
