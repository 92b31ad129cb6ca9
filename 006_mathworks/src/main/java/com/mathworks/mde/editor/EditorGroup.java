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

/**
 * The main group window for the editor.
 */
public class EditorGroup extends DTGroupBase {

    // Singleton
    private static EditorGroup sInstance = null;
    private static final Object sCOK = new Object();
    /**
     * Lazily creates the single instance. Synchronized so that concurrent first calls cannot build
     * two windows.
     */
    public static synchronized EditorGroup getInstance() {
	if (sInstance == null)
	    sInstance = new EditorGroup(sCOK);
	return sInstance;
    }

    /**
     * Create a main group window
     */
    private EditorGroup(Object token) {
	// singleton check
	if (token != sCOK)
	    throw new IllegalArgumentException("EditorGroup is a singleton.");

        // The result is unused. The call only makes sure the IDEEditor singleton exists before its
        // icon names and open documents are used here.
        IDEEditor.getInstance();
	setIcon(new ImageIcon(getClass().getResource(IDEEditor.getIconName())));
	setSmallIcon(new ImageIcon(getClass().getResource(IDEEditor.getSmallIconName())));

	// The title must be set before the group listener below is registered, because that listener
	// is keyed by getTitle().
	setTitle(EditorApplication.getSRes().getString("find.title"));

	// Stays null in standalone mode, so the group toolbar is built without a stack combo box.
	StackComboBoxPanel b = null;

	if (!EditorApplication.isStandalone()) {
	    b = new StackComboBoxPanel();
	}
	setToolBar(ActionManager.createGroupToolbar(b));
	setMenuBar(ActionManager.createGroupMenuBar());
	
	if (!EditorApplication.isStandalone()) {
	    // Docking notifications only come from a parent desktop, so standalone mode registers no
	    // listener.
	    EditorApplication.getParentDesktop().addGroupListener(getTitle(), new EditorGroupAdapter());
	}

	// Add file drop support for the group window
	if (!EditorApplication.isStandalone()) {
	    // The drop listener is chosen by mode. The non-standalone one asserts it is never built in
	    // standalone mode.
	    setDropListener(new EditorDropTargetListener());
	} else {
	    setDropListener(new EditorStandaloneDropTargetListener());
	}
    }
    
    /**
     *  Returns the title stored in the group properties.
     */
    String getTitle() {
        // Reads the title back from the group properties, so it reflects whatever setTitle stored.
        String s = (String) getGroupProperty(DTGroupProperty.TITLE);
	return s;
    }
    
    /**
     *  Group listener that notifies all the open documents
     *  of docking changes.
     */
    private static class EditorGroupAdapter extends DTGroupAdapter {
 	public void groupDocked(DTGroupEvent event) {
	    notifyClientsGroupState(true);
        }
        
        public void groupUndocked(DTGroupEvent event) {
	    notifyClientsGroupState(false);
        }
    }
    
    /**
     *  Go through the list of open documents and
     *  update them w/ the current group state.
     */
    private static void notifyClientsGroupState(boolean isDocked) {
	// Every element is cast to EditorViewContainer, so the open-documents vector must hold only
	// those.
	Vector allDocuments = IDEEditor.getOpenDocuments();
	for (int i = 0; i < allDocuments.size(); i++) {
	    EditorViewContainer container =	(EditorViewContainer) allDocuments.elementAt(i);
	    container.setIsDockedInDesktop(isDocked);
	}
    }
    
    /**
    * MatlabDropTargetListener overriden to provide custom handling
    * of file drops.
    */
    private static class EditorDropTargetListener extends MatlabDropTargetListener {

        private EditorDropTargetListener() {
            super(EditorApplication.getMatlab());
	    assert !EditorApplication.isStandalone();
        }

        /**
        * Handles file drops; anything else goes to the default handling.
        */
        public void drop(DropTargetDropEvent dtde) {
	    // File drops are handled by the standalone listener's shared routine. Only when it reports
	    // false does the MATLAB drop handling run.
	    if (!EditorStandaloneDropTargetListener.processFileDrop(dtde)) {
		super.drop(dtde);
	    }
	}
    }
}
