/*
 * Builds the editor's desktop group once, through a token-guarded constructor that sets icons,
 * title, toolbar and menu bar and then picks its behaviour by whether EditorApplication is
 * standalone. When embedded, the toolbar gets a stack combo box, a listener on the parent desktop
 * forwards dock and undock to every open document, and drops go to a listener that tries files
 * first. Standalone, a separate standalone drop listener is used instead.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mwswing.desk.DTGroupAdapter;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupEvent;
import com.mathworks.mwswing.desk.DTGroupProperty;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

import javax.swing.ImageIcon;

public class EditorGroup extends DTGroupBase {
    private static EditorGroup sInstance = null;
    private static final Object sCOK = new Object();
    
    /**
     * Synchronized so concurrent first calls build only one group.
     */
    public static synchronized EditorGroup getInstance() {
        if (sInstance == null) {
            sInstance = new EditorGroup(sCOK);
        }
        return sInstance;
    }

    private EditorGroup(Object cantGoAnywhere) {
        if (cantGoAnywhere != sCOK) {
            throw new IllegalArgumentException("EditorGroup is a singleton.");
        }
        
        IDEEditor.getInstance();
        
        // Icon paths come from IDEEditor and are resolved relative to this class through
        // getResource.
        setIcon(new ImageIcon(this.getClass().getResource(IDEEditor.getIconName())));
        setSmallIcon(new ImageIcon(this.getClass().getResource(IDEEditor.getSmallIconName())));
        setTitle(EditorApplication.getSRes().getString("find.title"));
        // Standalone, stackBox stays null and that null is what createGroupToolbar receives.
        StackComboBoxPanel stackBox = null;
        if (!EditorApplication.isStandalone()) {
            // Only use stack box if embedded
            stackBox = new StackComboBoxPanel();
        }
        setToolBar(ActionManager.createGroupToolbar(stackBox));
        setMenuBar(ActionManager.createGroupMenuBar());
        
        // Add our desktop group adapter
        if (!EditorApplication.isStandalone()) {
            // Registered under the title read back from the group property, so setTitle above must
            // run first.
            EditorApplication.getParentDesktop().addGroupListener(
                getTitle(), new EditorGroupAdapter());
        }
        
        // Setup drop listener to intercept files being dropped on group
        if (!EditorApplication.isStandalone()) {
            setDropListener(new EditorDropTargetListener());
        }
        else {
            setDropListener(new EditorStandaloneDropTargetListener());
        }              
    }
    
    String getTitle() {
        return (String)getGroupProperty(DTGroupProperty.TITLE);
    }

    private static class EditorGroupAdapter extends DTGroupAdapter {
        public void groupDocked(DTGroupEvent evt) {
            notifyClientsGroupState(true);
        }
        
        public void groupUndocked(DTGroupEvent evt) {
            notifyClientsGroupState(false);
        }
    }
    
    /**
     * Each entry of the open-document vector is cast to EditorViewContainer; an entry of any other
     * type would throw ClassCastException.
     */
    private static void notifyClientsGroupState(boolean docked) {
        Vector documents = IDEEditor.getOpenDocuments();
        for (int i = 0; i < documents.size(); i++) {
            ((EditorViewContainer)documents.elementAt(i)).setIsDockedInDesktop(docked);
        }
    }
    
    // Inner class to support embedded MATLAB drag and drop
    private static class EditorDropTargetListener extends MatlabDropTargetListener {
        private EditorDropTargetListener() {
            super(EditorApplication.getMatlab());
            // This listener is only used when embedded.
            assert(!EditorApplication.isStandalone());
        }
        
        /**
         * processFileDrop returning true means the drop was handled as files, so the base drop is
         * skipped.
         */
        public void drop(DropTargetDropEvent evt) {
            // Try to process it as at least one file
            if (EditorStandaloneDropTargetListener.processFileDrop(evt)) {
                return;
            }
            // Otherwise, pass it on to the base MATLAB drop listener.
            super.drop(evt);
        }
    }
}
