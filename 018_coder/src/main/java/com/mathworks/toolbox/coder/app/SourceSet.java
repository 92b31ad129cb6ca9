/*
 * Holds a keyed, insertion-ordered set of files and notifies observers whenever the file set
 * changes or a predicate is added or removed. Observers run through one dispatcher that iterates a
 * copy, so they may unregister during a notification. Activation predicates vote on activation,
 * queried with true, and on deactivation, queried with false. The second constructor keeps the
 * files in step with a FileSetInstance's "files" property.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * A keyed set of source files with change observers and activation predicates.
 */
public final class SourceSet {
    private final String fKey;
    private final Set<File> fFiles;
    private final ParameterRunnable<SourceSet> fDispatcher;
    private final Collection<Predicate<Boolean>> fPredicates;
    private final Collection<ParameterRunnable<SourceSet>> fObservers;

    public SourceSet(final String key) {
        fKey = key;
        fObservers = new LinkedList<ParameterRunnable<SourceSet>>();
        fFiles = new LinkedHashSet<File>();
        fPredicates = new LinkedList<Predicate<Boolean>>();

        // Observers run in registration order on a snapshot taken at each notification.
        fDispatcher = new ParameterRunnable<SourceSet>() {
            public void run(final SourceSet sources) {
                for (ParameterRunnable<SourceSet> observer : new LinkedList<ParameterRunnable<SourceSet>>(fObservers)) {
                    observer.run(sources);
                }
            }
        };

        // fFiles is already empty here, so the equality check skips the change and no notification
        // is sent.
        setFiles(new HashSet<File>());
    }

    public SourceSet(final String key, final FileSetInstance fileSet) {
        this(key);
        // Only "files" property events trigger a resync; other property changes are ignored.
        fileSet.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("files")) {
                    setFiles(fileSet.getFiles());
                }
            }
        });
        // Initial copy of the file set's contents; no observers exist yet, so the notification
        // reaches no one.
        setFiles(fileSet.getFiles());
    }

    public void addActivationPredicate(final Predicate<Boolean> predicate) {
        fPredicates.add(predicate);
        // Adding always notifies, while removal notifies only if the predicate was present.
        fireSourceSetChanged();
    }

    public void removeActivationPredicate(final Predicate<Boolean> predicate) {
        if (fPredicates.remove(predicate)) {
            fireSourceSetChanged();
        }
    }

    /**
     * Every predicate must accept; an empty list accepts, so a set with no predicates is both
     * activatable and deactivatable.
     */
    private boolean queryPredicates(final boolean arg) {
        for (Predicate<Boolean> predicate : fPredicates) {
            if (!predicate.accept(arg)) {
                return false;
            }
        }
        return true;
    }

    public boolean isActivatable() {
        return queryPredicates(Boolean.TRUE);
    }

    public boolean isDeactivatable() {
        return queryPredicates(Boolean.FALSE);
    }

    public boolean isEmpty() {
        return getFiles().isEmpty();
    }

    public synchronized Set<File> getFiles() {
        // Returns a sorted copy in File's path order, so callers cannot change the stored set
        // through it.
        return new TreeSet<File>(fFiles);
    }

    public synchronized void setFiles(final Set<File> files) {
        // Set equality ignores order, so the same files in a different order cause no
        // notification; observers run while this lock is held.
        if (!fFiles.equals(files)) {
            final Set<File> oldFiles = new LinkedHashSet<File>(fFiles);
            fFiles.clear();
            fFiles.addAll(files);
            fireSourceSetChanged();
        }
    }

    public String getKey() {
        return fKey;
    }

    public void addSourceSetObserver(final ParameterRunnable<SourceSet> observer) {
        fObservers.add(observer);
    }

    public void removeSourceSetObserver(final ParameterRunnable<SourceSet> observer) {
        fObservers.remove(observer);
    }

    public void fireSourceSetChanged() {
        fDispatcher.run(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SourceSet)) {
            return false;
        }

        final SourceSet sourceSet = (SourceSet)o;

        if (!fFiles.equals(sourceSet.fFiles)) {
            return false;
        }
        if (!fKey.equals(sourceSet.fKey)) {
            return false;
        }
        if (!fPredicates.equals(sourceSet.fPredicates)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal sets get equal hash codes.
        int result = fPredicates.hashCode();
        result = 31 * result + fFiles.hashCode();
        result = 31 * result + fKey.hashCode();
        return result;
    }
}
