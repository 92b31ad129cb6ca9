/*
 * Holds immutable stat-style data for one file: mode, size, modification and change times, a
 * directory flag, a hidden flag and an optional name. getStat returns these, and the listing calls
 * deliver them to a StatEntryReceiver.
 */
package com.mathworks.cfbutils;

import org.jetbrains.annotations.Nullable;

public final class StatEntry {
    //<editor-fold desc="Public Members">
    public final long st_mode;
    public final long st_size;   // in bytes
    public final long st_mtime;  // last modification time
    public final long st_ctime;
    public final boolean s_isdir; // true for directories

    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public String getName() {
        return fName;
    }

    public boolean isHidden() {
        return fHiddenFlag;
    }

    /**
     * Delegates with a null name, so getName returns null for entries built through this
     * constructor.
     */
    public StatEntry(
        final long st_mode,
        final long st_size,
        final long st_mtime,
        final long st_ctime,
        final boolean s_isdir,
        final boolean hidden) {
        this(null, st_mode, st_size, st_mtime, st_ctime, s_isdir, hidden);
    }

    public StatEntry(final @Nullable String name,
                     final long st_mode,
                     final long st_size,
                     final long st_mtime,
                     final long st_ctime,
                     final boolean s_isdir,
                     final boolean hidden) {
        this.fName = name;
        this.st_mode = st_mode;
        this.st_size = st_size;
        this.st_mtime = st_mtime;
        this.st_ctime = st_ctime;
        this.s_isdir = s_isdir;
        this.fHiddenFlag = hidden;
    }
    //</editor-fold>

    //<editor-fold desc="Private Data Members">
    private final String fName;
    /**
     * Exposed only through isHidden, kept separate from the mode bits in st_mode.
     */
    private final boolean fHiddenFlag;
    //</editor-fold>

}
