package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Function;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Representation of the data being tracked in the {@link com.mathworks.toolbox.coder.app.ide.EditManager}.
 */
public interface EditorLoadContext {
    /**
     * @return The MATLAB Coder file type.
     */
    @NotNull
    String getContentType();

    /**
     * @return the last-accessed/read timestamp of a file
     */
    long getOriginallyModified();

    /**
     * Method intended to offer an abstraction for "regular MATLAB" functions
     * and MEX functions for the purpose of managing the {@link com.mathworks.toolbox.coder.app.ide.EditManager}.
     * A context may have no function even when {@link #hasFile()} is true; functionality is then
     * limited to simple load/save.
     *
     * @return {@code true} if model has a function representation.
     */
    boolean hasFunction();

    /**
     * @return {@code true} if a mapping file can be used to drive load/save behavior
     */
    boolean hasFile();


    /**
     * @return the {@link com.mathworks.toolbox.coder.model.Function} value, or {@code null} when
     *         not available
     */
    @Nullable
    Function getFunction();

    /**
     * @return the file backing this context, may be {@code null}
     */
    @Nullable
    File getFile();

    /**
     * Evaluates whether the provided {@code file} "matches" the file source for this context
     *
     * @param file  the file to be compared
     * @return {@code true} when {@code file} can unambiguously be determined to refer to the same
     *         resource
     */
    boolean isSameFile(File file);

    /**
     * @return {@code true} if the file exists on disk
     */
    boolean exists();

    /**
     * @return true if underlying file has changed since we opened it.
     */
    boolean hasChanged();

    /**
     * @return The contents of the file currently in the editor, or {@code null} if no file
     *         exists
     * @throws java.io.IOException
     */
    @Nullable
    String loadText() throws IOException;

    /**
     * Save text to the backing store associated with the context. The semantics
     * of this operation depend on the context. For example, when the context is
     * backed by a file, the text is written to disk.
     *
     * @param text the text to be saved
     * @throws java.io.IOException
     */
    void saveText(@NotNull String text) throws IOException;

    /**
     * @return a copy of {@code this}
     */
    @NotNull
    EditorLoadContext derive();
}
