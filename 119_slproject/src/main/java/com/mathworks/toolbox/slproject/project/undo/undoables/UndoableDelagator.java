package com.mathworks.toolbox.slproject.project.undo.undoables;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;
import com.mathworks.toolbox.slproject.project.undo.UndoableDescription;
import com.mathworks.toolbox.slproject.project.undo.UndoableListener;
import com.mathworks.toolbox.slproject.project.undo.UndoableState;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p><code>UndoableDelagator</code> is an implementation of <code>Undoable</code> that permits its undoable to
 * be changed and for listeners to be easily pointed to the new one.  This thereby allows listeners writen to
 * the <code>Undoable</code> interface to work without having to deal with the additional complexity of changing
 * instances.</p>
 */
public class UndoableDelagator implements Undoable, UndoableListener {


    /**
     * Volatile so that a replacement made by setUndoable is seen by threads calling the delegating
     * methods.
     */
    private volatile Undoable fUndoable;

    private final Collection<UndoableListener> fListeners;


    /**
     * <p>Creates an instance of <code>UndoableDelagator</code>.  The initial <code>Undoable</code> underwhich
     * all actions are performed is an instance of a <code>NullUndoable</code>, which performs no actions and
     * reports an empty state.</p>
     */
    public UndoableDelagator() {
        fListeners = new CopyOnWriteArrayList<UndoableListener>();

        // NullUndoable keeps no listeners, so this delegator receives no state changes until
        // setUndoable installs another undoable.
        fUndoable = new NullUndoable();
    }


    /**
     * Retrieves the internal <code>Undoable</code> instance for which this delegator performs actions.
     *
     * @return The <code>Undoable</code> instance which this class delegates all actions to.
     */
    public Undoable getUndoable() {
        return fUndoable;
    }


    /**
     * <p>Sets the <code>Undoable</code> instance in this <code>UndoableDelegator</code>.  This may allow an
     * <code>UndoableListener</code> to not change listeners when undo requirements change.</p>
     *
     * @param undoable The new <code>Undoable</code> that will be used to perform all actions.
     */
    public void setUndoable(Undoable undoable) {
        // The delegator moves its own registration to the new undoable so that its listeners keep
        // receiving events. The argument must not be null. The old undoable is not disposed, and
        // no state change is broadcast for the switch.
        fUndoable.removeListener(this);
        fUndoable = undoable;
        fUndoable.addListener(this);
    }


    public void execute(UndoableCommand command) throws ProjectException {
        fUndoable.execute(command);
    }


    public void undo() throws ProjectException  {
        fUndoable.undo();
    }


    public void redo() throws ProjectException  {
        fUndoable.redo();
    }


    public UndoableState getUndoState() {
        return fUndoable.getUndoState();
    }


    public UndoableState getRedoState() {
        return fUndoable.getRedoState();
    }


    public void reset() {
        fUndoable.reset();
    }


    public List<UndoableDescription> getUndoCommands() {
        return fUndoable.getUndoCommands();
    }


     public List<UndoableDescription> getRedoCommands() {
        return fUndoable.getRedoCommands();
    }


    public void addListener(UndoableListener listener) {
        if (listener != null) {
            fListeners.add(listener);
        }
    }


    public void removeListener(UndoableListener listener) {
        if (listener != null) {
            fListeners.remove(listener);
        }
    }


    public void removeAllListeners() {
        fListeners.clear();
    }


    /**
     * Relays a state change from the wrapped undoable to this delegator's own listeners.
     */
    public void onStateChange() {
        for (UndoableListener listener : fListeners) {
            listener.onStateChange();
        }
    }


    public void dispose() {
        // The wrapped undoable is disposed as well, along with this delegator's listeners.
        removeAllListeners();
        fUndoable.dispose();
    }
}
