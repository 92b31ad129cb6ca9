/*
 * Keeps a linear undo/redo history of InputTypesSnapshot edits. An edit starts with
 * editingStarted, records table states through addBeforeSnapshot and addAfterSnapshot, and ends
 * with editingFinished or editingCanceled. The add calls need editingStarted first, because
 * fCurrentSnapshot is null outside an edit. Finishing discards any redo tail, appends the snapshot
 * and notifies listeners. Tasks passed to afterEditingFinished during an edit are queued and run
 * once the edit ends. While frozen, the mutating calls throw IllegalStateException and nothing
 * counts as undoable or redoable.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UndoRedoManager {

    private final List<InputTypesSnapshot> fSnapshots = new ArrayList<InputTypesSnapshot>();
    private InputTypesSnapshot fCurrentSnapshot;
    /**
     * Index of the last applied snapshot, from -1 (none applied) to size minus 1.
     */
    private int fIndex = -1;

    private final Queue<Runnable> fTaskQueue = new LinkedList<Runnable>();
    private final List<ChangeListener> fChangeListeners = new LinkedList<ChangeListener>();
    private boolean fFrozen = false;
    private boolean fEditing = false;

    public void editingStarted() {
        checkFrozen();
        fEditing = true;
        fCurrentSnapshot = new InputTypesSnapshot();
    }

    public void editingFinished() {
        checkFrozen();
        if (fCurrentSnapshot == null) {
            throw new IllegalStateException("Current undo/redo state " +
                                    "cannot be null.");
        }
        Iterator<InputTypesSnapshot> iterator = fSnapshots.iterator();
        while(iterator.hasNext()){
            InputTypesSnapshot snapshot = iterator.next();
            // Removes the redo tail beyond fIndex, so a new edit made after undoing discards the
            // undone history. For example, with 3 snapshots and fIndex 0 after two undos, only the
            // first snapshot is kept before the new one is appended.
            if(fSnapshots.indexOf(snapshot) > fIndex) {
                iterator.remove();
            }
        }
        fSnapshots.add(fCurrentSnapshot);
        fIndex++;
        fCurrentSnapshot = null;
        fireChange(new ChangeEvent(this));
        fEditing = false;
        runQueuedTasks();
    }

    public void editingCanceled() {
        checkFrozen();
        fCurrentSnapshot = null;
        // Queued tasks are run here as well, once editing has ended.
        fEditing = false;
        runQueuedTasks();
    }

    public void addBeforeSnapshot(InputTable entry) {
        checkFrozen();
        fCurrentSnapshot.addBeforeSnapshot(entry);
    }

    public void addAfterSnapshot(InputTable entry) {
        checkFrozen();
        fCurrentSnapshot.addAfterSnapshot(entry);
    }

    /**
     * Throws NullPointerException when no edit is in progress.
     */
    public boolean isAfterSnapshotDifferent() {
        return fCurrentSnapshot.isAfterSnapshotDifferent();
    }

    public void undo() {
        checkFrozen();
        if(hasUndoableChanges()) {
            // Undo applies the snapshot at fIndex and then steps back, while redo steps forward
            // first and then applies. This mirrored order keeps fIndex on the last applied
            // snapshot.
            fSnapshots.get(fIndex).undo();
            fIndex--;
        }
        // Listeners are notified even when there was nothing to undo.
        fireChange(new ChangeEvent(this));
    }

    public void redo() {
        checkFrozen();
        if(hasRedoableChanges()) {
            fIndex++;
            fSnapshots.get(fIndex).redo();
        }
        fireChange(new ChangeEvent(this));
    }

    public void afterEditingFinished(Runnable runnable) {
        // Runs the task at once when no edit is in progress.
        if (fEditing) {
            fTaskQueue.add(runnable);
        } else {
            runnable.run();
        }
    }

    private void runQueuedTasks() {
        while (!fTaskQueue.isEmpty()) {
            Runnable runnable = fTaskQueue.remove();
            runnable.run();
        }
    }

    public void removeEntry(InputTable entry) {
        for(InputTypesSnapshot snapshot : fSnapshots) {
            snapshot.removeEntry(entry);
        }
        validateSnapshots();
        fireChange(new ChangeEvent(this));
    }

    private void validateSnapshots() {
        Iterator<InputTypesSnapshot> iterator = fSnapshots.iterator();
        while(iterator.hasNext()){
            InputTypesSnapshot snapshot = iterator.next();
            // Removes snapshots that removeEntry left empty. When a removed snapshot sits at or
            // before fIndex, fIndex is lowered so it still marks the same applied snapshot. For
            // example, fIndex 2 with an empty snapshot at 1 becomes fIndex 1.
            if(!snapshot.hasBeforeSnapshot() && !snapshot.hasAfterSnapshot()){
                //Snapshot event has not resulted in a change
                int indexOfSnapshot = fSnapshots.indexOf(snapshot);
                if (indexOfSnapshot <= fIndex) {
                    //This index is less than the undo/redo index, so we need
                    //to decrease it by 1 because we are going to remove
                    //the snapshot at this index
                    fIndex--;
                }
                iterator.remove();
            }
        }
    }

    public void setFrozen(boolean frozen) {
        // Freezing does not check the current state. It notifies listeners so they can refresh
        // whether undo and redo are enabled.
        fFrozen = frozen;
        fireChange(new ChangeEvent(this));
    }

    public void checkFrozen() {
        if(fFrozen) {
            throw new IllegalStateException("Cannot undo/redo when frozen.");
        }
    }

    public boolean hasUndoableChanges() {
        return !isFrozen() && fIndex > -1;
    }

    public boolean hasRedoableChanges() {
        return !isFrozen() && fIndex+1 < fSnapshots.size();
    }

    public boolean isFrozen() {
        return fFrozen;
    }

    public void addChangeListener(final ChangeListener changeListener) {
        fChangeListeners.add(changeListener);
    }

    private void fireChange(final ChangeEvent e) {
        for (final ChangeListener changeListener : fChangeListeners) {
            changeListener.stateChanged(e);
        }
    }
}
