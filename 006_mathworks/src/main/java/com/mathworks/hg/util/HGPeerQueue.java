/*
 * Collects peer runnables into one batch and then runs each batch on the Swing event thread. add
 * and flush both lock on the singleton instance; coalescable runnables that share a key overwrite
 * their earlier slot instead of being appended, and remove (1) and replace (6) runnables record
 * their peer. flush hands the current vector and remove table to a new HGPeerRunnablesRunner and
 * starts fresh containers, so new adds never touch a batch that is being run. The runner runs the
 * batch in phases by method type, validates every figure it touched, and then prints any
 * exceptions it collected. getInstance must have created the singleton before add or flush is
 * called, because both lock on it.
 */
package com.mathworks.hg.util;

import com.mathworks.hg.peer.AbstractUicontrolPeer;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class HGPeerQueue {

    /**
     * Created lazily by getInstance and also used as the lock for add and flush.
     */
    private static HGPeerQueue sHGPeerQueue;

    /**
     * Pending runnables in insertion order; the coalescing table stores slot indices into this
     * vector, so until flush swaps it, entries are only appended or overwritten in place.
     */
    private Vector fHGPeerRunnables;
    /**
     * Maps the peer of each remove or replace runnable to its slot index; the runner checks only
     * its keys, to skip that peer's other runnables.
     */
    private Hashtable fHGPeerRemoveRunnables;
    /**
     * Maps a coalescing key, or a replace runnable's target key, to its slot in the current
     * vector; the runner never receives this table.
     */
    private Hashtable fCoalescingTable;

    /**
     * Set by flush once a batch is scheduled; callers poll it with isEchoNeeded and reset it with
     * clearEchoNeeded.
     */
    private boolean fNeedEcho = false;

    /**
     * Evaluated once at class load; when true, the runner also collects the uicontrol peers it
     * touches.
     */
    private static boolean sIsPlatformHP = PlatformInfo.isHpVM();

    private HGPeerQueue() {
        allocateQueue();
    }

    /**
     * The old vector and remove table now belong to a runner, so new ones are needed; the
     * coalescing indices point into the old vector, so that table is emptied and reused.
     */
    private void allocateQueue() {
        fHGPeerRunnables = new Vector(1000);
        fHGPeerRemoveRunnables = new Hashtable(397);
        if(fCoalescingTable==null) 
          fCoalescingTable = new Hashtable(997);
        else
          fCoalescingTable.clear();
    }

    /**
     * The swap happens under the lock and invokeLater runs after it, so add can keep filling fresh
     * containers while the runner uses the old ones unlocked. An empty queue schedules nothing and
     * leaves the echo flag alone.
     */
    void flush() {
        HGPeerRunnablesRunner runnablesRunner = null;
        synchronized (sHGPeerQueue) {
            if (fHGPeerRunnables.size() > 0) {
                runnablesRunner = new HGPeerRunnablesRunner(fHGPeerRunnables,
                        fHGPeerRemoveRunnables);
                allocateQueue();
            }
        }
        if (runnablesRunner != null) {
            SwingUtilities.invokeLater(runnablesRunner);
            fNeedEcho = true;
        }
    }

    void add(HGPeerRunnable runnable) {

        synchronized (sHGPeerQueue) {

            // sizeBefore is also the slot a newly appended runnable gets; for example, with 3
            // entries queued it lands at index 3.
            int sizeBefore = fHGPeerRunnables.size();
            boolean wasEmpty = (sizeBefore == 0);

            Integer index=null;
            if (runnable.isCoalescable()) {
                // get the coalescable runnable and figure out if it was previously
                // added to the fHGPeerRunnables vector.
                HGPeerRunnable newOne = runnable;
                HGPeerReplaceRunnable replaceRunnable=null;
                // method type 6 is a replace
                if(newOne.getMethodType()==6
                        && newOne instanceof HGPeerReplaceRunnable)
                    replaceRunnable=(HGPeerReplaceRunnable)newOne;
                    
                // Example: a coalescable runnable with key k added at size 3 goes to slot 3 with k
                // mapped to 3; a later one with key k overwrites slot 3 and the size stays 4.
                if (fCoalescingTable.containsKey(runnable.getKey())) {
                    // if this coalescable runnable is found, then replace the 
                    // old one with the new one.
                    index=(Integer) fCoalescingTable.get(runnable.getKey());
                    
                    if(null != replaceRunnable) {
                       // keep the source peer of the runnable being replaced.
                       HGPeerRunnable rrr = (HGPeerRunnable) fHGPeerRunnables.elementAt(index.intValue());
                       // The runnable already in that slot must itself be a HGPeerReplaceRunnable,
                       // or this cast throws ClassCastException; the new replace keeps the earlier
                       // source peer.
                       replaceRunnable.setSourcePeer(
                                     ((HGPeerReplaceRunnable)rrr).getSourcePeer());
                       // need to remap the targetkey to the same index.
                       fCoalescingTable.put(replaceRunnable.getTargetKey(), index);
                    }
                        
                    // Overwriting in place keeps the position of the first queued runnable, so the
                    // phase order in the runner still sees it at that slot.
                    fHGPeerRunnables.setElementAt(runnable, index.intValue());
                }
                else {
                    // if this coalescable runnable was not found, then add
                    // it to the fHGRunnables vector
                    fHGPeerRunnables.addElement(runnable);
                    // A new replace is registered under its target key rather than its own key, so
                    // later runnables keyed by the target coalesce into this slot.
                    index=new Integer(sizeBefore);
                    
                    // map the targetKey to the new index
                    if(null != replaceRunnable) 
                       fCoalescingTable.put(replaceRunnable.getTargetKey(), index);
                    else
                       fCoalescingTable.put(runnable.getKey(), index);
                }
            }
            else {
                fHGPeerRunnables.addElement(runnable);
            }
            // method types 1 (remove) and 6 (replace)
            if (runnable.getMethodType() == 1
                || runnable.getMethodType() == 6) {
               // mapping of removed index to either sizeBefore or the index
               if(index==null) index=new Integer(sizeBefore);
                // For a coalesced runnable, index is its reused slot; otherwise it is sizeBefore.
                // A second remove or replace for the same peer overwrites the entry.
                fHGPeerRemoveRunnables.put(runnable.getHGPeer(), index);
            }
            // The native flag is set only when the queue goes from empty to non-empty, so it is
            // set once per batch.
            if (wasEmpty &&
                    fHGPeerRunnables.size() > 0) {
                setRootUpdatesPendingFlag();
            }
        }
    }

    static HGPeerQueue getInstance() {
        if (sHGPeerQueue == null) {
            sHGPeerQueue = new HGPeerQueue();
        }
        return sHGPeerQueue;
    }

    public boolean isEchoNeeded() {
        return fNeedEcho;
    }
    public void clearEchoNeeded() {
        fNeedEcho = false;
    }

    private native static void SetRootUpdatesPendingFlag();

    /**
     * Sets the root updates pending flag in native code when MATLAB is
     * available; otherwise does nothing.
     */
    public static void setRootUpdatesPendingFlag() {
        // Loading the library again after the first load has no further effect.
        if (Matlab.isMatlabAvailable()) {
            System.loadLibrary("nativehg");
            SetRootUpdatesPendingFlag();
        }
    }
    
    /**
     * Static even though an instance method sets it; dumpStackTrace passes it to native code.
     */
    private static int sMatlabThreadID=0;
    public void setMatlabThreadID(int threadID) { sMatlabThreadID=threadID; }
    
    private native static void NdumpStackTrace(int threadID);
    
    public static void dumpStackTrace() {
        NdumpStackTrace(sMatlabThreadID);
    }
    
    /**
     * Runs a batch of queued peer runnables on the event dispatch thread.
     */
    class HGPeerRunnablesRunner implements Runnable, HGUtils.WaitStatusProvider {
        private Vector fHGPeerRunnables;
        private Hashtable fHGPeerRemoveRunnables;
        /**
         * True from construction until run finishes; keepWaiting reports it to HGUtils callers
         * that wait for the flush.
         */
        private boolean fIsFlushingInProgress;
        /**
         * Used as a set (key equals value), so each touched figure is validated once even when
         * many runnables share it.
         */
        private Hashtable fFiguresInFlushing;
        private Hashtable fUicontrolsToUpdate;

        public HGPeerRunnablesRunner(Vector in_HGPeerRunnable,
                Hashtable in_HGPeerRemoveRunnables) {
            fHGPeerRunnables = in_HGPeerRunnable;
            fHGPeerRemoveRunnables = in_HGPeerRemoveRunnables;
            fFiguresInFlushing = new Hashtable(57);
            fIsFlushingInProgress = true;
            
            if(sIsPlatformHP) fUicontrolsToUpdate=new Hashtable(57);
        }

        public boolean keepWaiting() {
            return fIsFlushingInProgress;
        }
        
        /**
         * Shared by every phase, so one failing runnable doesn't stop the others; everything is
         * printed at the end of run.
         */
        Vector exceptions=null;

        /**
         * When which is true, only the listed types run; when false, every other type runs. For
         * example, runThese(1) runs type 1 only, and runNotThese({9, 11}) runs every remaining
         * type except 9 and 11.
         */
        private void runit(boolean which, int[] methodTypes) {
            FigurePeer figPeer = null;
            HGPeerQueueUser hgPeer = null;
            Vector myTypes=new Vector(methodTypes.length);
            for(int i=0; i<methodTypes.length; i++) {
                myTypes.add(new Integer(methodTypes[i]));
            }
            for (int i = 0; i < fHGPeerRunnables.size(); i++) {
                HGPeerRunnable hgRunnable = (HGPeerRunnable) fHGPeerRunnables.elementAt(i);

                if (hgRunnable == null)
                    continue;
                // Boxed lookup: Vector.contains compares the Integers with equals, so the values
                // match, not the objects.
                boolean thisType = myTypes.contains(new Integer(hgRunnable.getMethodType()));
                if(thisType != which)
                    continue;
                // If a peer is in the list to be removed, then don't
                // run any of its other runnables; only the remove or
                // replace runs.
                if (fHGPeerRemoveRunnables.containsKey(hgRunnable.getHGPeer())
                        && hgRunnable.getMethodType() != 1
                        && hgRunnable.getMethodType() != 6
                        )
                    continue;

                try {
                    // For a remove, the parent figure is read before run(); for other types it is
                    // read after run(), and for a replace it comes from the target peer.
                    if(hgRunnable.getMethodType() == 1) {
                        hgPeer = hgRunnable.getHGPeer();
                        figPeer = hgPeer.getUserParentFigure();
                        hgRunnable.run();
                    }
                    else {
                        hgRunnable.run();
                        if(hgRunnable.getMethodType() == 6) {
                          hgPeer = ((HGPeerReplaceRunnable)hgRunnable).getTargetPeer();
                        }
                        else 
                          hgPeer = hgRunnable.getHGPeer();
                        figPeer = hgPeer.getUserParentFigure();
                    }
                    // Nulling the slot marks it done so later phases skip it; a runnable that
                    // threw stays in place, so a failed type 10, 1 or 2 runs again in the
                    // runNotThese phase.
                    fHGPeerRunnables.setElementAt(null, i);
                    
                } catch (Exception ex) {
                    if(exceptions==null) exceptions=new Vector(10);
                    exceptions.add(ex);
                }
                
                // hgPeer and figPeer are not reset for each entry, so after an exception the
                // previous entry's peer and figure are recorded again.
                if(sIsPlatformHP) {
                    if(hgPeer instanceof AbstractUicontrolPeer)
                     fUicontrolsToUpdate.put(hgPeer, hgPeer);
                }
                if(figPeer != null)
                  fFiguresInFlushing.put(figPeer, figPeer);
            }
        }
        private void runThese(int type) { runit(true, new int[] { type }); }
        private void runNotThese(int[] types) { runit(false, types); }
        /**
         * Figure validation comes after every type except 9 and 11, so those two run only against
         * validated figures, and 11 runs after 9.
         */
        public void run() {
            // the order is very important here!
            runThese(10);
            runThese(1);
            runThese(2);
            runNotThese(new int[] {9, 11});
            Enumeration e=fFiguresInFlushing.keys();
            while(e.hasMoreElements()) {
                FigurePeer fPeer = (FigurePeer)e.nextElement();
                try {
                    fPeer.validateFigure();
                } catch (Exception ex) {
                    if(exceptions==null) exceptions=new Vector(10);
                    exceptions.add(ex);
                }
            }
            runThese(9);
            runThese(11);
            
            if(exceptions!=null) {
                for(int i=0; i<exceptions.size(); i++)
                 ((Exception)exceptions.elementAt(i)).printStackTrace();
            }
            // Cleared only after the exceptions are printed, so callers of keepWaiting wait until
            // then.
            fIsFlushingInProgress = false;
        }// run
    } // class HGPeerRunnablesRunner

} // HGPeerQueue
