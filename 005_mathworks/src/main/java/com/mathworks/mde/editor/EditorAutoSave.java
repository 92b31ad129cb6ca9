/*
 * Runs periodic auto-saving for every open editor view from one Swing timer and static state
 * shared across the class. Loading the class builds the single instance, which reads the auto-save
 * options into static fields, creates the timer without starting it, and registers a preference
 * listener for each auto-save key. firstDocumentOpened starts the timer and documentClosed stops
 * it when the last document closes. Each tick saves every open view once the configured interval
 * has passed. Files written by autosave are remembered per view so they can be deleted when that
 * view closes.
 */
package com.mathworks.mde.editor;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Timer;

public class EditorAutoSave {
    
    private static Timer sTimer;
    private static boolean sSaveUntitled, sReplaceExtension,
                           sSameDir;
    private static String sExtension, sCustomDir;
    private static boolean sDocsOpen = false;
    private static String sSaving;
    private static long sLastTime;
    
    private static double sSaveInt;
    
    /**
     * Maps each view to the set of Files its autosaves produced. An entry exists only after a
     * view's first non-null autosave, and it is removed when that view closes; a repeated file
     * adds no entry because the set ignores duplicates.
     */
    private static Map sAutoSaveFiles;
    
    static {
        //Instantiate the only EditorAutoSave object, which
        //initializes the class.
        new EditorAutoSave();
    }

    private EditorAutoSave() {
        sSaving = EditorApplication.intlString("editorAutoSave.Saving");
        sAutoSaveFiles = new HashMap();
        
                  
        // The timer only polls, and elapsed time decides whether a tick saves. For example, with a
        // 5 minute interval and 30000 ms ticks, the handler returns early until roughly the tenth
        // tick after sLastTime, then saves all views and restarts the count.
        sTimer = new Timer(30000, new ActionListener() { //once every 30 seconds
            public void actionPerformed(ActionEvent e) {
                long now = System.currentTimeMillis();
                double dt = (double)(now-sLastTime)/60000.0;
                
                if(dt < sSaveInt) return;
                
                sLastTime = now;
                Vector viewVec = IDEEditor.getOpenDocuments();
                int nEditors = viewVec.size();
                
                if(nEditors <= 0) return;
                
                for(int i=0; i<nEditors; i++) {
                    // The finally block clears the status text even if autoSave throws, so a
                    // failing view is not left showing the saving message.
                    try {
                        EditorViewContainer view = (EditorViewContainer)viewVec.elementAt(i);
                        view.setStatusText(sSaving);
                        File f = view.autoSave();
                        
                        if (f != null) {
                            Set fileNames;
                            if (!sAutoSaveFiles.containsKey(view)) {
                                fileNames = new HashSet();
                                sAutoSaveFiles.put(view, fileNames);
                            } else {
                                fileNames = (Set)sAutoSaveFiles.get(view);
                            }
                            fileNames.add(f);
                        }
                        
                    }
                    finally {
                        ((EditorViewContainer)viewVec.elementAt(i)).setStatusText(null);
                    }
                }
            }
        });
        
        sSaveUntitled = EditorOptions.isAutoSaveUntitledOn();
        sReplaceExtension = EditorOptions.isAutoSaveExtensionReplaced();
        
        if(sReplaceExtension) {
            sExtension = EditorOptions.getAutoSaveReplaceExt();
        }
        else {
            sExtension = EditorOptions.getAutoSaveAppendExt();
        }
        
        sSameDir = EditorOptions.isAutoSaveSameDirectory();
        sCustomDir = EditorOptions.getAutoSaveDirectory();
        
        sSaveInt = EditorOptions.getAutoSaveInt();
        
        //set listeners
        AutoSavePrefListener listener = new AutoSavePrefListener();
        
        Prefs.addListener(listener, "EditorAutoSaveOn");
        Prefs.addListener(listener, "EditorAutoSaveInt");
        Prefs.addListener(listener, "EditorAutoSaveUntitled");
        Prefs.addListener(listener, "EditorAutoSaveSameDirectory");
        Prefs.addListener(listener, "EditorAutoSaveDirectory");
        Prefs.addListener(listener, "EditorAutoSaveReplaceExtension");
        Prefs.addListener(listener, "EditorAutoSaveReplaceExt");
        Prefs.addListener(listener, "EditorAutoSaveAppendExt");
    }
    
    static void initializeAutoSave(EditorViewContainer evc) {
        evc.setAutoSaveOptions(sSaveUntitled, sReplaceExtension, sExtension, sSameDir, sCustomDir);
    }
    
    /**
     * Marks documents as open even when auto-save is off, so a later preference change that turns
     * it on can start the timer. Resetting sLastTime makes the first save wait a full interval.
     */
    static void firstDocumentOpened() {
        sDocsOpen = true;
        
        if(!EditorOptions.isAutoSaveOn()) return;    

        sLastTime = System.currentTimeMillis();
        sTimer.start();
    }
    
    /**
     * The view's file set is removed whether or not deletion is enabled, so files kept while that
     * option is off are never deleted by this class later. Delete failures are ignored.
     */
    static void documentClosed(EditorViewContainer evc, boolean lastOpen) {

        if (sAutoSaveFiles.containsKey(evc)) {
            Set st = (Set)sAutoSaveFiles.remove(evc);
            if (EditorOptions.isAutoSaveDeleteFilesOn() && !st.isEmpty()) {
                for (Iterator it=st.iterator(); it.hasNext(); ) {
                    File f = (File)it.next();
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        
        if(lastOpen) {
            sDocsOpen = false;
            sTimer.stop();
        }
    }
    
    /**
     * Returns false when no stored option differs from the current preferences; otherwise it
     * copies all of them and returns true. The custom directory counts only when not saving beside
     * the file: with sameDir true, a changed custom directory alone still returns false.
     */
    private boolean updateData() {
        boolean saveUntitled = EditorOptions.isAutoSaveUntitledOn();
        boolean replaceExt = EditorOptions.isAutoSaveExtensionReplaced();
        boolean sameDir = EditorOptions.isAutoSaveSameDirectory();
        String ext;
        
        if(replaceExt) {
            ext = EditorOptions.getAutoSaveReplaceExt();
        }
        else{
            ext = EditorOptions.getAutoSaveAppendExt();
        }
        
        String customDir = EditorOptions.getAutoSaveDirectory();
        
        if(sSaveUntitled == saveUntitled && sReplaceExtension == replaceExt &&
           ext.equals(sExtension) && sSameDir == sameDir) {
           if(sameDir || customDir.equals(sCustomDir)) {
                return false;
           }
        }
        sSaveUntitled = saveUntitled;
        sReplaceExtension = replaceExt;
        sExtension = ext;
        sSameDir = sameDir;
        sCustomDir = customDir;
        
        return true;
    }
    
    /**
     * Stops, re-times and restarts the timer with a delay of half the interval; a 5 minute
     * interval gives 60000*5/2 = 150000 ms for both delays.
     */
    private static void setTimeInt(double newInt) {
        sTimer.stop();
        sSaveInt = newInt;
        sTimer.setDelay((int)(60000.0*newInt/2.0));
        sTimer.setInitialDelay((int)(60000.0*newInt/2.0));
        sTimer.start(); //'Restart' the timer with the new interval
    }
    
    
    
    private class AutoSavePrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // Because the timer is stopped before the enabled check, turning auto-save off halts
            // saving at once while leaving the stored options as they were.
            sTimer.stop(); // stop now 
            
            boolean enabled = EditorOptions.isAutoSaveOn();
            
          // no setting changes while disabled
            if(!enabled) return;
            
            // The interval is refreshed on every change, separately from updateData, so an
            // interval change alone does not push options to the views.
            sSaveInt = EditorOptions.getAutoSaveInt();
            
            if(updateData()) { //something changed
                Vector viewVec = IDEEditor.getOpenDocuments();
                int nEditors = viewVec.size();
                
                for(int i=0; i<nEditors; i++) {
                    ((EditorViewContainer)viewVec.elementAt(i)).setAutoSaveOptions(sSaveUntitled,
                        sReplaceExtension, sExtension, sSameDir, sCustomDir);
                }
            }

            if(enabled && sDocsOpen)
            {
                sLastTime = System.currentTimeMillis(); //reset the time count so it does not immediately save
                sTimer.start();
            }
        }
    }
}
