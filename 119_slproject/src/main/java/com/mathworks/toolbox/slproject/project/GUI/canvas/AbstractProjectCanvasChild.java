package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.undoables.NullUndoable;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Account for many of the default methods of the ProjectCanvasChild
 * interface. This can be used as a convenience class only if the
 * standard implementations of these methods are correct for the canvas.
 * 
 */
public abstract class AbstractProjectCanvasChild implements ProjectCanvasChild {

    // Thread-safe because it's a copy-on-write set, so listeners can be added or removed while events are fired.
    private final Collection<ProjectCanvasChildListener> fListeners = new CopyOnWriteArraySet<ProjectCanvasChildListener>();

    /**
     * The default undoable is an undoable which does nothing on undo.
     */
    @Override
    public Undoable getUndoable(){
        // Returns a new instance on each call.
        return new NullUndoable();
    }

    @Override
    public Collection<ProjectToolStripFactory> getToolStripFactories() {
        // Default is to not have any associated toolstrips
        return Collections.emptyList();
    }
    
    @Override
    public void modifyMainProjectTab(TSTabConfiguration config, TSToolSet child) throws ProjectException {
        // Default is to not have any associated toolstrips
    }

    @Override
    public String getDefaultToolStripTab(){
        // return null by default implies that we want same tab to show
        return null;
    }

    @Override
    public void addListener(ProjectCanvasChildListener listener){
        // The set is a copy-on-write set, so adding the same listener twice registers it only
        // once.
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ProjectCanvasChildListener listener){
        fListeners.remove(listener);
    }

    @Override
    public boolean canClose(){
        return true;
    }     
    
    /**
     * Does nothing by default.
     */
    @Override
    public void updateLastShownTab(String tabName){
    }    
    
    @Override
    public void dispose() {
        // After dispose no existing listener is notified. Listeners added afterwards would still
        // receive events.
        fListeners.clear();
    }
    
    /**
     * Notify any listeners that the title of the child has changed.
     */
    @ThreadCheck(access = OnlyEDT.class)
    protected void fireTitleChangedEvent(){
        // Iterates over a snapshot, so a listener may remove itself inside titleChanged without
        // breaking the loop.
        for (ProjectCanvasChildListener listener : fListeners) {
            listener.titleChanged();
        }
    }

    /**
     * This method has no EDT check, unlike fireTitleChangedEvent, so listeners run on the caller's
     * thread.
     */
    protected void fireToolStripsChangedEvent(boolean visible){
        for (ProjectCanvasChildListener listener : fListeners) {
            listener.toolStripsChanged(visible);
        }
    }
}
