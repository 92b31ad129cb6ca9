/*
 * Tracks the edited text of open files against their text on disk and reports which files differ
 * through a "dirty" property change. setDirtyText records edits and starts a daemon timer that,
 * every three seconds, asks the fast checker to run checkForExternalChanges, which re-reads files
 * whose modification time changed and rebuilds the dirty set. save and saveAll write the edited
 * text back and clear a file's state once the disk matches. All maps and the dirty set are shared
 * across threads and guarded by fLock, while file reading, writing and event firing happen outside
 * the lock.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

public final class EditManager {

    // 3 second file system monitoring interval:
    private static final long PERIOD = 3000L;

    /**
     * Guards the three maps, the dirty set and fMonitor.
     */
    private final Object fLock = new Object();

    /**
     * Edited text per file; a key stays here until the disk text is seen to match it, which is
     * what keeps the monitor running.
     */
    private final Map<File, String> fDirtyText;
    /**
     * Disk text as last read by checkForExternalChanges, or null when reading failed, which makes
     * the file count as dirty.
     */
    private final Map<File, String> fSavedText;
    /**
     * File.lastModified values seen at the last read; an unchanged value lets the checker skip
     * re-reading that file.
     */
    private final Map<File, Long> fDateModified;
    private final Set<File> fDirty;

    private final RequestFilter fFastChecker;
    /**
     * Files rejected by this predicate are never tracked at all.
     */
    private final Predicate<File> fAllowedDirtyFiles;

    private Timer fMonitor;

    private final PropertyChangeSupport fPropertySupport;

    public static final String DIRTY_PROPERTY = "dirty";

    /**
     * Nothing is monitored until the first accepted setDirtyText call.
     */
    public EditManager(final Predicate<File> allowedDirtyFiles) {
        fAllowedDirtyFiles = allowedDirtyFiles;
        fSavedText = new HashMap<File, String>();
        fDirtyText = new HashMap<File, String>();
        fDateModified = new HashMap<File, Long>();
        fDirty = new TreeSet<File>();
        fPropertySupport = new PropertyChangeSupport(this);

        fFastChecker = new RequestFilter(new Runnable() {
            public void run() {
                checkForExternalChanges();
            }
        });
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    public boolean hasDirtyFiles() {
        synchronized (fLock) {
            return !fDirty.isEmpty();
        }
    }

    public boolean isDirty(final File file) {
        synchronized (fLock) {
            return fDirty.contains(file);
        }
    }

    public void setDirtyText(final File file, final String newText) {
        // Rejected files never reach the maps.
        if (!fAllowedDirtyFiles.accept(file)) {
            return;
        }

        Set<File> oldDirty;
        Set<File> newDirty;

        synchronized (fLock) {
            oldDirty = new TreeSet<File>(fDirty);
            // newDirty keeps the same reference unless the dirty set is rebuilt, and the identity
            // check after the lock uses that to decide whether to fire.
            newDirty = oldDirty;

            fDirtyText.put(file, newText);

            final String savedText = fSavedText.get(file);
            // When no disk text has been read yet, neither branch runs: the edit is only stored,
            // and the checker started below decides dirtiness after reading the file.
            if (savedText != null && !savedText.equals(newText)) {
                fDirty.add(file);
                newDirty = new TreeSet<File>(fDirty);
            } else if (savedText != null && savedText.equals(newText)) {
                // Text reverted to saved state--is no longer dirty:
                fDirty.remove(file);
                fDirtyText.remove(file);
                fSavedText.remove(file);
                fDateModified.remove(file);

                newDirty = new TreeSet<File>(fDirty);
            }

            // Also requests an immediate check, so a first edit is compared with the disk without
            // waiting for the timer.
            startMonitoring();
        }

        if (newDirty != oldDirty) {
            fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, newDirty);
        }
    }

    public void save(final File file) throws IOException {
        final String text;
        final Set<File> oldDirty;
        Set<File> newDirty;
        PrintWriter out;

        synchronized (fLock) {
            // The text is taken under the lock but written outside it, so edits can keep arriving
            // during a slow write.
            text = fDirtyText.get(file);
            oldDirty = new TreeSet<File>(fDirty);
            newDirty = oldDirty;
            out = null;
        }

        try {
            // A file with no edited text writes nothing, and the fired event then has equal old
            // and new sets.
            if (text != null) {
                out = new PrintWriter(new FileWriter(file));
                out.print(text);
                if (out.checkError()) {
                    throw new IOException("Could not write " + file);
                }
            }

            synchronized (fLock) {
                // Only clear the dirty state if the text wasn't changed again
                // while it was being written.
                final String currentText = fDirtyText.get(file);
                // If the text changed during the write, the file stays dirty and keeps its newer
                // text.
                if (currentText != null && currentText.equals(text)) {
                    fSavedText.remove(file);
                    fDirtyText.remove(file);
                    fDirty.remove(file);
                    newDirty = new TreeSet<File>(fDirty);
                }
            }

            // PropertyChangeSupport skips firing when the two sets are equal, so an unchanged
            // dirty set raises no event.
            fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, newDirty);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public Map<File, IOException> saveAll() {
        final Map<File, IOException> errors = new TreeMap<File, IOException>();

        // Each pass saves one file still holding edited text that has not already failed; a
        // successful save removes it from fDirtyText, and the loop ends once every remaining file
        // is in the error map.
        for (; ; ) {
            File file = null;

            synchronized (fLock) {
                for (final File candidate : fDirtyText.keySet()) {
                    if (!errors.containsKey(candidate)) {
                        file = candidate;
                        break;
                    }
                }
            }

            if (file == null) {
                break;
            }

            try {
                save(file);
            } catch (final IOException e) {
                errors.put(file, e);
            }
        }

        return errors;
    }

    private void startMonitoring() {
        synchronized (fLock) {
            // Only one timer exists at a time; its task cancels it and clears fMonitor once no
            // edited text remains, and a later edit starts a new one.
            if (fMonitor == null && !fDirtyText.isEmpty()) {
                // A daemon thread, so the timer never keeps the JVM alive.
                fMonitor = new Timer("MATLAB Coder edit manager", true);

                // Zero delay, so the first check also runs at once, then every PERIOD
                // milliseconds.
                fMonitor.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        boolean update = false;

                        synchronized (fLock) {
                            if (!fDirtyText.isEmpty()) {
                                update = true;
                            } else {
                                fMonitor.cancel();
                                fMonitor = null;
                            }
                        }

                        if (update) {
                            fFastChecker.request();
                        }
                    }
                }, 0L, PERIOD);
            }
        }

        fFastChecker.request();
    }

    private void checkForExternalChanges() {
        final Map<File, String> dirtyText;
        final Map<File, String> savedText;
        final Map<File, Long> dateModified;

        // Snapshots are taken so that disk reads run without holding the lock.
        synchronized (fLock) {
            dirtyText = new HashMap<File, String>(fDirtyText);
            savedText = new HashMap<File, String>(fSavedText);
            dateModified = new HashMap<File, Long>(fDateModified);
        }

        for (final Map.Entry<File, String> entry : dirtyText.entrySet()) {
            try {
                final File file = entry.getKey();
                final long newDate = file.lastModified();

                final Long oldDate = dateModified.get(entry.getKey());
                // Matching timestamps mean the stored disk text is still current, so the file is
                // not read again.
                if (oldDate != null && oldDate == newDate) {
                    continue;
                }

                final String newText =
                        FileSystemUtils.readText(RealFileSystem.getInstance(), new FileLocation(file));
                savedText.put(entry.getKey(), newText);
                dateModified.put(entry.getKey(), newDate);
            } catch (final IOException e) {
                // A read failure stores null disk text, which leaves the file dirty below.
                savedText.put(entry.getKey(), null);
            }
        }

        final Set<File> oldDirty;
        final Set<File> newDirty;

        synchronized (fLock) {
            // The snapshot began as a copy of these maps, so replacing them keeps earlier entries
            // and adds the new reads.
            fSavedText.clear();
            fSavedText.putAll(savedText);
            fDateModified.clear();
            fDateModified.putAll(dateModified);

            oldDirty = new TreeSet<File>(fDirty);
            // The dirty set is rebuilt from scratch: every file in the snapshot is dirty unless
            // its disk text equals its edited text.
            newDirty = new TreeSet<File>();

            for (final Map.Entry<File, String> entry : dirtyText.entrySet()) {
                final String oldText = fSavedText.get(entry.getKey());

                if (oldText != null && oldText.equals(entry.getValue())) {
                    // Text on disk matches the edited text--no longer dirty:
                    fSavedText.remove(entry.getKey());
                    fDateModified.remove(entry.getKey());
                    fDirtyText.remove(entry.getKey());
                } else {
                    newDirty.add(entry.getKey());
                }
            }

            fDirty.clear();
            fDirty.addAll(newDirty);
        }

        fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, newDirty);
    }
}
