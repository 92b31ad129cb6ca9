/*
 * Keeps a registry of auto-save implementors and uses one shared Swing timer to ask each of them,
 * in turn, to save its contents once the configured number of minutes has passed. All state is
 * static. The settings are read from the preferences when the class loads and are re-read by a
 * preference listener whenever an auto-save preference changes. Registering and unregistering must
 * happen on the AWT event thread, the same thread that runs the Swing timer's callback, so the
 * shared sets are not changed while the timer loops over them. The files each implementor reports
 * are kept so they can be deleted when that implementor is removed.
 */
package com.mathworks.mde.autosave;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class AutoSaveTimer {

    // The private timer that controls saving buffer contents.
    private static final Timer sTimer;
    
    // The collection of auto-save implementors.
    private static final Set<AutoSaveImplementor> sAutoSaveImplementors = new HashSet<AutoSaveImplementor>();

    // Map of autosave implementors to autosaved files
    private static final Map<AutoSaveImplementor, Set<File>> sAutoSaveFiles = new HashMap<AutoSaveImplementor, Set<File>>();

    // The last time that we save buffer contents.
    private static long sLastTime;

    // The current auto-save settings.
    private static boolean sSaveUntitled;
    private static boolean sReplaceExtension;
    private static String sExtension;
    private static boolean sSameDir;
    private static String sCustomDir;
    private static double sSaveInt;
    private static final String sSaving = AutoSaveUtils.intlString("editorAutoSave.Saving");

        static {
        // These cached settings are the baseline that updateData compares against, so it can tell
        // whether the file-naming options really changed.
        sSaveUntitled = AutoSaveUtils.isAutoSaveUntitledOn();
        sReplaceExtension = AutoSaveUtils.isAutoSaveExtensionReplaced();
        if (sReplaceExtension)
            sExtension = AutoSaveUtils.getAutoSaveReplaceExt();
        else
            sExtension = AutoSaveUtils.getAutoSaveAppendExt();
        sSameDir = AutoSaveUtils.isAutoSaveSameDirectory();
        sCustomDir = AutoSaveUtils.getAutoSaveDirectory();
        sSaveInt = AutoSaveUtils.getAutoSaveInt();              
            
        // The timer ticks every 30 seconds, and each tick saves only when the interval has passed.
        // For example, with sSaveInt at 5 and a last save at time t, a tick at t+4.5 minutes
        // returns early and a tick at t+5 minutes saves.
        sTimer = new Timer(30000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Don't save unless it's time.
                    long curTime = System.currentTimeMillis();
                    double minutesSinceLastSave = ((double)(curTime - sLastTime)) / 60000.0;
                    if (minutesSinceLastSave < sSaveInt)
                        return;
                    // The time is recorded before the implementors run, so the next interval
                    // counts from the start of this save pass.
                    sLastTime = curTime;
                    
                    // Loop through all of the auto-save implementers, asking
                    // each to save out it's contents.
                    for (AutoSaveImplementor impl : sAutoSaveImplementors) {
                        try {
                            // The finally block clears the status text even when autoSave throws.
                            impl.setStatusText(sSaving);
                            File autoSaveFile = impl.autoSave();
                            // A null result means nothing was written. Files are collected in a
                            // set per implementor, so saving the same file again adds no
                            // duplicate.
                            if (autoSaveFile != null) {
                                Set<File> fileSet;
                                if (!sAutoSaveFiles.containsKey(impl)) {
                                    fileSet = new HashSet<File>();
                                    sAutoSaveFiles.put(impl, fileSet);
                                } else {
                                    fileSet = sAutoSaveFiles.get(impl);
                                }
                                fileSet.add(autoSaveFile);
                            }
                        } finally {
                            impl.setStatusText(null);
                        }
                    }
                }
            });
        
        AutoSaveUtils.registerForAutosavePreferences(new AutoSavePrefListener());
    }
    
    public static void addAutoSaveImplementor(AutoSaveImplementor aber) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called on AWT-event thread.");
        }
        sAutoSaveImplementors.add(aber);
        // The timer is started only when the first implementor arrives and auto-save is on. Later
        // additions rely on the timer that is already running.
        if (sAutoSaveImplementors.size() == 1 && AutoSaveUtils.isAutoSaveOn()) {
            startTimer();
        }
    }
    
    public static void removeAutoSaveImplementor(AutoSaveImplementor aber) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called on AWT-event thread.");
        }
        // The files recorded for this implementor are dropped from the map in every case. They are
        // deleted from disk only when the delete-files preference is on, and a failed delete is
        // ignored.
        if (sAutoSaveFiles.containsKey(aber)) {
            Set autoSaveFiles = (Set)sAutoSaveFiles.remove(aber);
            if (AutoSaveUtils.isAutoSaveDeleteFilesOn() && !autoSaveFiles.isEmpty()) {
                Iterator autoSaveIterator = autoSaveFiles.iterator();
                while (autoSaveIterator.hasNext()) {
                    File autoSaveFile = (File)autoSaveIterator.next();
                    if (autoSaveFile.exists()) {
                        try {
                            autoSaveFile.delete();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
        }
        sAutoSaveImplementors.remove(aber);
        // Once the last implementor is gone the timer stops, and it stays stopped until
        // addAutoSaveImplementor or a preference change starts it again.
        if (!haveImplementors())
            sTimer.stop();
    }
    
    private static class AutoSavePrefListener implements PrefListener {
        public void prefChanged( PrefEvent event ) {
            // The timer is stopped first, so turning auto-save off leaves it stopped when the
            // method returns early.
            sTimer.stop();
            
            boolean isOn = AutoSaveUtils.isAutoSaveOn();
            if (!isOn)
                return;

            sSaveInt = AutoSaveUtils.getAutoSaveInt();
            boolean dataChanged = updateData();
            
            // Implementors are told about the change only when a file-naming setting changed. A
            // change to the interval alone reaches them through sSaveInt.
            if(dataChanged)
                for (AutoSaveImplementor impl : sAutoSaveImplementors){
                    //Tell implementors that auto-save preferences changed
                    impl.autoSaveOptionsChanged();
                }
                
            // Restarting through startTimer resets sLastTime, so a full interval passes before the
            // next save.
            if(isOn && haveImplementors())
                startTimer();
        }
    }
    
    private static boolean updateData() {
        // save untitled files?
        boolean autoSaveUntitled = AutoSaveUtils.isAutoSaveUntitledOn();

        //determine extension used
        boolean replaceExtension = AutoSaveUtils.isAutoSaveExtensionReplaced();
        String extension;
        if (replaceExtension)
            extension = AutoSaveUtils.getAutoSaveReplaceExt();
        else
            extension = AutoSaveUtils.getAutoSaveAppendExt();
        boolean sameDir = AutoSaveUtils.isAutoSaveSameDirectory();
        String customDir = AutoSaveUtils.getAutoSaveDirectory();
            
        // A change to the custom directory counts only when saving to the same directory is off.
        // For example, if sameDir stays true and only customDir is edited, the method returns
        // false and the cached customDir is not updated.
        if ((sSaveUntitled == autoSaveUntitled) &&
            (sReplaceExtension == replaceExtension) &&
            (extension.equals(sExtension)) &&
            (sameDir == sSameDir) &&
            (sameDir || customDir.equals(sCustomDir)))
            return false;
        
        sSaveUntitled = autoSaveUntitled;
        sReplaceExtension = replaceExtension;
        sExtension = extension;
        sSameDir = sameDir;
        sCustomDir = customDir;
        
        return true;
    }
    
    private static void setTimeInt(double interval) {
        boolean isRunning = sTimer.isRunning();
        sTimer.stop();
        sSaveInt = interval;
        // The delay is half the interval in milliseconds. For example, 5 minutes gives 60000 × 5 /
        // 2 = 150000 ms.
        sTimer.setDelay((int)(60000.0 * interval / 2.0));
        sTimer.setInitialDelay((int)(60000.0 * interval / 2.0));
        if (isRunning)
            sTimer.start();
    }

    private static boolean haveImplementors() {
        return !sAutoSaveImplementors.isEmpty();
    }

    private static void startTimer() {
        // The clock is reset on start, so the first save waits a full sSaveInt minutes instead of
        // firing on the first tick.
        sLastTime = System.currentTimeMillis();
        sTimer.start();
    }
}
