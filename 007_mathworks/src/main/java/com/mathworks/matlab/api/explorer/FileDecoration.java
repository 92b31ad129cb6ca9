package com.mathworks.matlab.api.explorer;

/**
 * Specifies a type of data that can be provided for a file in the file system GUI. The
 * decoration will appear in the GUI when a file's info is requested.
 *
 * @param <T> the type of decoration data provided for a file
 */
public class FileDecoration<T> implements Comparable<FileDecoration<T>> {
    /**
     * Identity is the key alone. The default value and threading mode play no part in equals,
     * hashCode or compareTo, so two decorations with the same key are interchangeable in sets and
     * maps.
     */
    private final String fKey;
    private final T fDefaultValue;
    private final FileDecorationThreadingMode fDefaultThreadingMode;

    /**
     * Create a file decoration from the given string ID, with no default data value.
     *
     * @param key the unique identifier for this file decoration
     */
    public FileDecoration(String key) {
        this(key, null);
    }

    /**
     * Create a file decoration from the given string ID and data value.
     *
     * @param key the unique identifier for this file decoration
     * @param defaultValue the default value for a FileInfo whose decoration attribute isn't
     * requested during a {@link FileInfoProvider#requestAttributes} call
     */
    public FileDecoration(String key, T defaultValue) {
        // Decorations created without an explicit mode are computed synchronously with the
        // request.
        this(key, defaultValue, FileDecorationThreadingMode.SYNCHRONOUS_WITH_REQUEST);
    }
    
    /**
     * Create a file decoration with the given unique ID, default data value and default threading
     * mode.
     *
     * @param key the unique identifier for this file decoration
     * @param defaultValue the default value for a FileInfo whose decoration attribute isn't
     * requested during a {@link FileInfoProvider#requestAttributes} call
     * @param defaultMode the default threading mode {@link FileInfoProvider}s
     * use to compute this decoration for their implementation of
     * {@link FileInfoProvider#getFileInfo}
     */
    public FileDecoration(String key, T defaultValue, FileDecorationThreadingMode defaultMode) {
        // These asserts run only when assertions are enabled. Otherwise a null key surfaces later
        // as a NullPointerException in equals, hashCode or compareTo.
        assert key != null;
        assert defaultMode != null;
        fKey = key;
        fDefaultValue = defaultValue;
        fDefaultThreadingMode = defaultMode;
    }

    /** @return the default value for this decoration. */
    public T getDefaultValue() { return fDefaultValue; }

    /**  @return the default threading mode */
    public FileDecorationThreadingMode getDefaultThreadingMode() { return fDefaultThreadingMode; }

    @Override public String toString() { return fKey; }

    @Override public boolean equals(Object x) {
        return x instanceof FileDecoration<?> && fKey.equals(((FileDecoration<?>)x).fKey);
    }

    @Override public int hashCode() {
        return fKey.hashCode();
    }

    /**
     * Orders by key, which keeps ordering consistent with equals.
     */
    @Override public int compareTo(FileDecoration<T> o) {
        return this.toString().compareTo(o.toString());
    }
}
