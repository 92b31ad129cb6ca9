package com.mathworks.widgets;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * WorkMonitor provides a means of monitoring long running tasks; these tasks
 * can be launched on multiple threads and the WorkMonitor will keep track of
 * how many are in progress.
 * 
 * The typical application will run its async work and wrap the tasks 
 * with the WorkMonitor with both start and finished events thereby
 * controlling the various states.
 * 
 * In the simple case, the work monitor can be thought of as tracking how many
 * items of work are in progress and change listeners can respond to state 
 * changes (i.e. when the set of tasks turns from empty to non-empty etc).
 * 
 * Starting a task only fires a change event if the task is still running
 * after LONG_WORK_ITEM_MIN milliseconds; finishing a task always fires one.
 */
public final class WorkMonitor{
    /**
     * Vector locks on itself for each call. Compound checks use synchronized(fTasks) to exclude
     * concurrent adds and removes.
     */
    private final List<Task> fTasks = new Vector<Task>();
    private final List<ChangeListener> fListeners = new Vector<ChangeListener>();
    /**
     * Delay in milliseconds before a running task announces itself.
     */
    private static final int LONG_WORK_ITEM_MIN = 1000;
   
    /**
     * Constructor
     */
    public WorkMonitor(){ }
    
    /**
     * Registers the component such that its cursor is set to the wait cursor
     * whenever pending tasks are being run.
     * 
     * @param c - component to get wait cursor.
     */
    public void registerComponentForWaitCursor(final Component c){
        // fireChange delivers events on the event dispatch thread, so setCursor runs there. The
        // listener reads the current task state rather than anything carried by the event.
        this.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                if (shouldUseWaitCursor()){
                    c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                else{
                    c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
           }
        });
    }        
        
    /**
     * Interface that represents the task.  Implementations provide
     * getDisplayName() as a display/log name.
     */
    public static interface Task{
        /** 
         * Get the display name for this task
         * 
         * @return String - user visible string
         */
        public String getDisplayName();

        /**
         * Notify monitor that the task has finished.
         */
        public void finished();
        
        /**
         * Flag to indicate if a wait cursor should be used when this task
         * is running.
         * 
         * @return bool - true if wait cursor should be used.
         */
        public boolean shouldUseWaitCursor();
    }
    
    /**
     * Starts a task with the given display name
     * @param displayName
     */
    public Task startTask(final String displayName){
        return startTask(displayName, false);
    }
    
    /**
     * Starts a task with the given display name and perhaps use the wait
     * cursor.
     * @param argDisplayName
     */
    public Task startTask(final String argDisplayName, final boolean argUseWaitCursor){
        final Task result = new Task(){
            public String getDisplayName(){
                return argDisplayName;
            }
            
            public void finished(){
                // Safe to call from any thread. Calling it twice leaves the list unchanged but
                // fires a second change.
                fTasks.remove(this);
                fireChange();
            }
            
            public boolean shouldUseWaitCursor(){
                return argUseWaitCursor;
            }
        };
        
        // The task is added before the timer starts, so isBusy is true at once even though no
        // event has fired yet.
        fTasks.add(result);
        
        // The Swing timer fires on the event dispatch thread. A task that finishes within 1000 ms
        // never fires a start event; it fires only the one from finished().
        final Timer timer = new Timer(LONG_WORK_ITEM_MIN, new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                if (fTasks.contains(result)){
                    fireChange();
                }
            }
        });
        // One-shot timer: each task gets at most one delayed start event.
        timer.setRepeats(false);
        timer.start();
        
        return result;
    }
    
    /**
     * The latest task to start work.
     * 
     * @return task - null if there are no running tasks.
     */
    public Task getLatestTask(){
        synchronized (fTasks){
            return fTasks.isEmpty() ? null : fTasks.get(fTasks.size() -1);
        }
    }
    
    /**
     * The set of currently running tasks.
     * 
     * @return list of current tasks (may be empty).
     */
    public List<Task> getTasks(){
        // A snapshot. Changes to the returned list do not affect the monitor.
        return new Vector<Task>(fTasks);
    }
    
    /**
     * Indicates if the monitor has any running tasks.
     * 
     * @return boolean - true of the work monitor is busy
     */
    public boolean isBusy(){
        return !fTasks.isEmpty();
    }
    
    /**
     * Flag to indicate if the wait cursor should be used.  A wait cursor should
     * be used if any of the currenlty running tasks has the flag set.
     * 
     * @return boolean - true if the wait cursor should be used.
     */
    public boolean shouldUseWaitCursor(){
        // Iterates a copy so that tasks finishing on other threads cannot disturb the loop.
        for (Task task : new Vector<Task>(fTasks)){
            if (task.shouldUseWaitCursor()){
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Add a change listener
     * @param listener
     */
    public void addChangeListener(final ChangeListener listener){
        fListeners.add(listener);
    }
    
    /**
     * Remove the change listener taking care not to break any iterators.
     * @param listener
     */
    public void removeChangeListener(final ChangeListener listener){
        fListeners.remove(listener);
    }
    
    /**
     * Fires a change state when an item of work happens in the EventDispatchThread;
     * the events are routed through the EDT so that care need not be taken
     * when firing change events while the set of tasks is modified.
     */
    private void fireChange(){
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run(){
                // Iterates a copy so listeners may add or remove listeners while being notified.
                // The event source is this Runnable, not the WorkMonitor.
                for (ChangeListener listener : new Vector<ChangeListener>(fListeners)){
                    listener.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }
    
    /**
     * A helper method for posting the given task in the EDT
     * 
     * @param task - the task that will be marked as being finished
     * @return runnable thunk
     */
    public Runnable createEdtFinisher(final Task task){
        return new Runnable(){
            public void run(){
                // Reposts itself until it runs on the event dispatch thread, so finished() always
                // runs on the EDT whatever thread calls run().
                if (!SwingUtilities.isEventDispatchThread()){
                    SwingUtilities.invokeLater(this);
                }
                else{
                    task.finished();
                }
            }
        };
    }
}
