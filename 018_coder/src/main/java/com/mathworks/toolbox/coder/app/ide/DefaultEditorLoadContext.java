/*
 * Describes a file, optionally tied to a Coder Function, that the editor loads and saves. It
 * records the file's modification time and size when constructed, and hasChanged compares the
 * file's current state against that baseline to detect outside edits. Loading and saving are
 * delegated to CoderFileSupport, and derive builds a new context with a fresh baseline.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultEditorLoadContext implements EditorLoadContext {
    private final Function      fFunction;
    private final File          fFile;
    private final String        fContentType;
    /**
     * Baseline captured once at construction and compared by hasChanged; only the modification
     * time takes part in equality.
     */
    private final long          fOriginallyModified;
    private final long          fOriginalSize;

    public DefaultEditorLoadContext(@NotNull final Function function) {
        this(function, function.getFile(), EditorSupport.getContentType(function.getFile()));
    }

    public DefaultEditorLoadContext(@NotNull final File file) {
        this(null, file, EditorSupport.getContentType(file));
    }

    private DefaultEditorLoadContext(@Nullable final Function function,
                                     @NotNull final File file,
                                     @NotNull final String contentType) {
        this.fContentType = contentType;
        this.fFunction = function;
        this.fFile = file;
        // File.lastModified and File.length return 0 for a missing file, so a file that appears
        // after construction counts as changed.
        this.fOriginallyModified = getFile() != null ? this.fFile.lastModified() : 0L;
        this.fOriginalSize = getFile() != null ? this.fFile.length() : 0L;
    }

    @Override
    public String getContentType() {
        return fContentType;
    }

    @Override
    public long getOriginallyModified() {
        return fOriginallyModified;
    }

    @Override
    public boolean hasFunction() {
        return fFunction != null;
    }

    @Override
    public boolean hasFile() {
        return getFile() != null;
    }

    @Override
    public Function getFunction() {
        return fFunction;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    public File getFile() {
        return fFile;
    }

    @Override
    public boolean isSameFile(@NotNull final File file) {
        // Returns true unless Utilities.areValuesDifferent reports the given file and this
        // context's file as different.
        return !Utilities.areValuesDifferent(file, getFile());
    }

    @Override
    @Nullable
    public String loadText() throws IOException {
        // A missing file on disk is not checked here; any read failure surfaces as the IOException
        // from CoderFileSupport.
        return getFile() != null ? CoderFileSupport.readMatlabSource(getFile()) : null;
    }

    @Override
    public void saveText(final String text) throws IOException {
        if (getFile() != null) {
            CoderFileSupport.writeMatlabSource(text, getFile());
        }
    }

    @Override
    public boolean hasChanged() {
        // True if either the timestamp or the byte length differs from the baseline; an edit that
        // keeps the size but updates the timestamp is detected, as is one that keeps the timestamp
        // but changes the length.
        return this.getFile() != null
                && (getFile().lastModified() != fOriginallyModified || getFile().length() != fOriginalSize);
    }

    @Override
    public boolean exists() {
        return getFile() != null && getFile().exists();
    }

    /**
     * Keeps the function when there is one, otherwise the file, and takes a new baseline from the
     * file's current state.
     */
    @Override
    public DefaultEditorLoadContext derive() {
        if (getFunction() != null) {
            return new DefaultEditorLoadContext(getFunction());
        } else {
            return new DefaultEditorLoadContext(getFile());
        }
    }

    /**
     * Accepts any EditorLoadContext implementation and compares modification time, content type,
     * file and function; hashCode combines the same four fields, so the two agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !EditorLoadContext.class.isAssignableFrom(obj.getClass())) {
            return false;
        }

        final EditorLoadContext that = (EditorLoadContext) obj;
        if (fOriginallyModified != that.getOriginallyModified()) {
            return false;
        } else if (fContentType != null ? !fContentType.equals(that.getContentType()) : that.getContentType() != null) {
            return false;
        } else if (fFile != null ? !fFile.equals(that.getFile()) : that.getFile() != null) {
            return false;
        } else if (fFunction != null ? !fFunction.equals(that.getFunction()) : that.getFunction() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (fFunction != null ? fFunction.hashCode() : 0);
        result = 31 * result + (fFile != null ? fFile.hashCode() : 0);
        result = 31 * result + (fContentType != null ? fContentType.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its upper and lower 32 bits.
        result = 31 * result + (int) (fOriginallyModified ^ (fOriginallyModified >>> 32));
        return result;
    }
}
