/*
 * Keeps one shared registry that maps integer ids to open machines and documents, and forwards
 * each public call to the object found by id. A machine must be registered with machineOpen before
 * a document can be opened against it, because documentOpen needs both its active and parent
 * machine ids to resolve. Most public methods are synchronized on the single instance, look up
 * their target with machine or document, and return false, null or INVALID_ID when the id is
 * unknown. Closing a document can close its active machine once that machine is empty, and the EML
 * desktop is closed once no machine is active. A counter of pending focus requests links the
 * debugger entry points: each debugger open or to-front call uses up one pending request.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Only editorHandle creates an instance, through the private constructor, and later calls reuse it
 * through the static fields.
 */
public class EMLEditorApi implements EMLEditorApiInterface
{
    /*package*/
	static final boolean DEBUG_EDITOR = false;

    /*package*/
	static final int INVALID_ID = -1;

	// singleton instance, created on demand by editorHandle()
	static /*package*/ EMLEditorApi sEditor = null;
	/**
	 * Refers to the same object as sEditor, typed as the interface; editorHandle hands out this
	 * reference.
	 */
	static /*package*/ EMLEditorApiInterface sEditorInterface = null;

	//
	// Local data
    //
	private boolean fIsScriptEditable = false;
	
	// key -> Integer id, value -> EMLDocumentApi
	private Map fIdDocumentMap;

    // Integer -> EMLMachineApi
	private Map fIdMachineMap;
    
    // all open machines
    private Vector<EMLMachineApi> fMachines = new Vector<EMLMachineApi>();

    // number of pending requests to grab focus while debugging
    private int fGrabFocusInDebugging;

    /**
     * Boxes the id for the Hashtable lookup and returns null when no machine with that id is
     * registered.
     */
    private EMLMachineApi machine(int id)
    {
        return (EMLMachineApi)fIdMachineMap.get(new Integer(id));
    }

    private EMLDocumentApi document(int id)
    {
        return (EMLDocumentApi)fIdDocumentMap.get(new Integer(id));
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // non-API methods
    //

    /*package*/
    static EMLEditorApi getInstance()
    {
    	// editorHandle assigns sEditor as a side effect, so this returns the same object that
    	// editorHandle returns.
    	if (sEditor == null)
    		editorHandle(); // ensure it is created
    	return sEditor;
    }

    /**
     * Scans the machine list, not the map, skipping null entries, and stops at the first machine
     * that reports itself active.
     */
    private boolean isActive()
    {
        Iterator i = fMachines.iterator();
        while (i.hasNext()) {
        	EMLMachineApi machine = (EMLMachineApi)i.next();
            if (machine != null && machine.isActive())
                return true;
        }
        return false;
    }

    private void notifyMachinesOfChange()
    {
        for (EMLMachineApi machine : fMachines) {
            machine.notifyDocumentsOfChange(0);
        }
    }
    
    boolean isGrabFocusInDebugging()
    {
        // The counter can exceed one: after two prepare calls and one clear it is 1, so this still
        // returns true.
        return (fGrabFocusInDebugging > 0);
    }

    void prepareGrabFocusInDebugging()
    {
        fGrabFocusInDebugging++;
    }

    void clearGrabFocusInDebugging()
    {
        // The guard stops the count from going below zero, so a clear with no pending request does
        // nothing.
        if (fGrabFocusInDebugging > 0)
            fGrabFocusInDebugging--;
    }
    
    /*package*/ 
    void localCloseDocument(EMLDocumentApi document)
    {
        // Only unregisters the id; it neither closes the document nor touches the machine list.
        fIdDocumentMap.remove(document.id());
    }

    /*package*/
    void localCloseMachine(EMLMachineApi machine)
    {
        // Removes the machine from both the id map and the list so they stay in step, since
        // isActive and editorCachedObjectIds walk the list while lookups use the map.
        fIdMachineMap.remove(machine.id());
        fMachines.remove(machine);
    }

	// used to gather resources for main menu bar and this object
	/*package*/
	static String getResourceString(String key)
	{
		// The bundle is fetched on every call, and getString throws MissingResourceException for a
		// key the bundle lacks.
		ResourceBundle rb = ResourceBundle.getBundle(
				"com.mathworks.toolbox.eml.resources.RES_eML");
		return rb.getString(key);
	}

	public synchronized void setScriptEditableFeature(boolean feature)
	{
		// Machines are notified only when the value actually changes, so setting the current value
		// again sends no notification.
		if (fIsScriptEditable != feature) {
			fIsScriptEditable = feature;
			notifyMachinesOfChange();
		}
	}

	public boolean isScriptEditable()
	{
		return fIsScriptEditable;
	}

	///////////////////////////////////////////////////////////////////////
    //
    // API methods exposed to the public
    //

    /**
    * This will create the EMLEditorApi singleton if necessary and return it.
    */
	public static EMLEditorApiInterface editorHandle()
	{
    	// Later calls skip creation and return the stored interface reference, so every caller
    	// receives the same instance.
    	if (sEditor == null) {
    		// order is important here
			sEditor = new EMLEditorApi();
			sEditorInterface = sEditor;
		}
		
		return sEditorInterface;
	}

    public synchronized void editorTerminate()
    {
		close();
    }

    /**
     * Works in two passes: it first sizes the array from each machine's activeSize, then lets each
     * machine write its ids starting at the next free index.
     */
    public synchronized int[] editorCachedObjectIds()
    {
        int count = 0;
        for (EMLMachineApi machine : fMachines)
            count += machine.activeSize();
        int ids[] = new int[count];
        int next = 0;
        for (EMLMachineApi machine : fMachines)
            next = machine.cachedIds(ids, next);
        return ids;
    }

    public synchronized void editorSetScriptEditableFeature(boolean feature)
    {
        // Same change check as setScriptEditableFeature, so both entry points notify machines only
        // on an actual change.
        if (fIsScriptEditable != feature) {
            fIsScriptEditable = feature;
            notifyMachinesOfChange();
        }
    }

    public synchronized boolean machineOpen(int id, boolean isLibrary)
    {
        // check for uniqueness
        if (machine(id) != null)
            return false;

        // A new machine goes into both the map and the list, and localCloseMachine takes it out of
        // both.
        EMLMachineApi machine = new EMLMachineApi(id, isLibrary);
        fIdMachineMap.put(machine.id(), machine);
        fMachines.add(machine);
        return true;
    }

    public synchronized boolean machineIsOpen(int id)
    {
        return (machine(id) != null);
    }

    public synchronized boolean machineIsLibrary(int id)
    {
        EMLMachineApi m = machine(id);
        // An unknown id also yields false, so the caller cannot tell a missing machine from one
        // that is not a library.
        return (m == null)? false : m.isLibrary();
    }

    public synchronized boolean machineSetUIState(int id, String state)
    {
        EMLMachineApi m = machine(id);
        if (m == null)
            return false;

        m.setUIState(state);
        return true;
    }

    public synchronized boolean machineSetDebuggable(int id, boolean debug)
    {
        EMLMachineApi m = machine(id);
        if (m == null)
            return false;

        m.setDebuggable(debug);
        return true;
    }
    
    public synchronized boolean machineSetDirty(int id, boolean dirty)
    {
        EMLMachineApi m = machine(id);
        if (m == null)
            return false;
	
        if (dirty)
            m.dirty();
        else
            m.clean();
        return true;
    }

    public synchronized int machineDocumentByTitle(int id, String title)
    {
        EMLMachineApi m = machine(id);
        if (m == null)
            return INVALID_ID;
    
        EMLDocumentApi doc = m.documentByTitle(title);
        // INVALID_ID covers both an unknown machine and a title that matches no document of that
        // machine.
        return (doc == null)? INVALID_ID : doc.id();
    }

    public synchronized void machineClearOptions(int id)
    {
        EMLMachineApi m = machine(id);
        if (m != null) {
            m.clearOptions();
        }
    }

    public synchronized Map machineGetOptions(int id)
    {
        EMLMachineApi machine = machine(id);
        return (machine != null)? machine.getOptions() : null;
    }

    public synchronized void machineUpdateOption(int id, String name, Object option)
    {
        EMLMachineApi machine = machine(id);
        if (machine != null) {
            // The option is stored first; the debug key then also drives debuggability, and for
            // that key the option must be a Double or the cast throws ClassCastException.
            machine.updateOption(name, option);

            if (name.equals("sfun.codeFlags.debug")) {
                // a non-zero debug flag makes the machine debuggable
                machine.setDebuggable(((Double)option).doubleValue() != 0);
            }
        }
    }

    public synchronized boolean documentOpenFromDebugger(int activeMachine, int parentMachine
            , int documentId, String title, String shortName
            , String text, int layout0, int layout1, int layout2, int layout3)
    {
        // One pending focus request is used up before the open is attempted, even if documentOpen
        // then rejects the call.
        if (isGrabFocusInDebugging())
            clearGrabFocusInDebugging();
        
        return documentOpen(activeMachine, parentMachine, documentId, title
                , shortName, text, layout0, layout1, layout2, layout3);
    }    

    public synchronized boolean documentOpen(int activeMachine, int parentMachine
            , int documentId, String title, String shortName
            , String text, int layout0, int layout1, int layout2, int layout3)
    {
    	// A document id already registered is rejected before any machine lookup, so ids stay
    	// unique in the map.
    	if (document(documentId) != null)
    		return false;

        EMLMachineApi active = machine(activeMachine);
        EMLMachineApi parent = machine(parentMachine);
        // Both machines must already be registered; otherwise nothing is built and the document is
        // not registered.
        if (active == null || parent == null)
            return false;

        // Read before the document is built so that the client selected before the open can be
        // selected again afterwards.
        final Component focus = MLDesktop.getInstance().getSelected();
        // The four values are packed in argument order; the interface names them width, height,
        // leftOffset and topOffset.
        int[] layout = new int[4]; 
        layout[0] = layout0;
        layout[1] = layout1;
        layout[2] = layout2;
        layout[3] = layout3;
        
        EMLDocumentApi document = new EMLDocumentApi(active, parent, documentId, title, shortName
                , text, layout);

    	// reselect the desktop client that was selected before opening
    	if (focus != null) {
    		// invokeLater runs the reselection on the Swing event thread after the events already
    		// queued there.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run()
    			{
    				MLDesktop.getInstance().setClientSelected(focus, true);
    			}
    		});
    	}

    	// Registration happens last, after construction and after scheduling the reselection, so a
    	// rejected call leaves the map unchanged.
    	fIdDocumentMap.put(document.id(), document);
        return true;
    }
    static /*package*/ void prln(String message)
    {
    }

    public synchronized void documentClose(int id)
    {
        EMLDocumentApi doc = document(id);
        if (doc != null) {
            // The active machine is read before the document is closed so that its emptiness can
            // be checked afterwards.
            EMLMachineApi active = doc.activeMachine();
            doc.close();
            if (active.isEmpty())
                active.close();
            // tear down the desktop if no machine is active anymore
            if (!isActive())
                EMLMan.manage_emldesktop("close");
        }
    }

    public synchronized boolean documentIsOpen(int id)
    {
        return (document(id) != null);
    }

    public synchronized boolean documentDebuggerStopAt(int id, int at)
    {
        // Like the other document calls, this returns false for an unknown id and true once the
        // request is passed on.
        EMLDocumentApi doc = document(id);
        if (doc == null)
        	return false;

        doc.debuggerStopAt(at);
        return true;
    }

	public synchronized int[] documentGetRunBreakpoints(int id)
	{
        EMLDocumentApi doc = document(id);
		// Returns null for an unknown id, as do the other getters that return arrays or strings.
		return (doc == null)? null : doc.getRunBreakpoints();
	}
	
	public synchronized boolean documentSetRunBreakpoints(int id, int breakpoints[])
	{
        EMLDocumentApi doc = document(id);
		if (doc == null)
			return false;

		doc.setRunBreakpoints(breakpoints);
		return true;
	}
	
	public synchronized int[] documentGetBuildBreakpoints(int id)
	{
        EMLDocumentApi doc = document(id);
		return (doc == null)? null : doc.getBuildBreakpoints();
	}
	
	public synchronized boolean documentSetBuildBreakpoints(int id, int breakpoints[])
	{
        EMLDocumentApi doc = document(id);
		if (doc == null)
			return false;

		doc.setBuildBreakpoints(breakpoints);
        return true;
    }

    public synchronized int documentActiveMachine(int id)
    {
        EMLDocumentApi doc = document(id);
        return (doc == null)? INVALID_ID : doc.activeMachine().id();
    }

    public synchronized int documentParentMachine(int id)
    {
        EMLDocumentApi doc = document(id);
        return (doc == null)? INVALID_ID : doc.parentMachine().id();
    }

    public synchronized String documentGetTitle(int id)
    {
        EMLDocumentApi doc = document(id);
        return (doc == null)? null : doc.getTitle();
    }

    public synchronized boolean documentSetTitle(int id, String title)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.setTitle(title);
        return true;
    }

    public synchronized String documentGetShortName(int id)
    {
        EMLDocumentApi doc = document(id);
        return (doc == null) ? null : doc.getShortName();
    }

    public synchronized boolean documentSetShortName(int id, String shortName)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.setShortName(shortName);
        return true;
    }

    public synchronized String documentGetText(int id)
    {
        EMLDocumentApi doc = document(id);
        return (doc == null)? null : doc.getText();
    }

    public synchronized boolean documentSetText(int id, String text, boolean save)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        // The save flag is passed through unchanged; the interface describes it as marking the
        // contents as saved.
        doc.setText(text, save);
        return true;
    }

    public synchronized boolean documentToFront(int id, boolean grabFocus)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.toFront(grabFocus);
        return true;
    }

    public synchronized boolean documentToFrontFromDebugger(int id)
    {
        // Focus is grabbed only while a request is pending, and one request is used up afterwards
        // whether or not the document existed.
        boolean front = documentToFront(id, isGrabFocusInDebugging());
        if (isGrabFocusInDebugging())
            clearGrabFocusInDebugging();
        return front;
    }
    
    public synchronized int[] documentLayout(int id)
    {
        // The id is checked only for existence; the layout itself comes from a static method and
        // does not depend on which document is named.
        return (document(id) == null)? null : EMLDocumentApi.layout();
    }

    public synchronized boolean documentGotoSymbolFirstExistence(int id, String symbol)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.gotoSymbolFirstExistence(symbol);
        return true;
    }

    public synchronized boolean documentHighlightError(int id, int startIndex, int endRelativeIndex)
    {
        EMLDocumentApi doc = document(id);
        if(doc == null)
            return false;

        doc.highlightError(startIndex, endRelativeIndex);
        return true;
    }

    public synchronized boolean documentUpdateSubstring(int id, int startIndex, int endIndex
            , final String newString)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.updateSubstring(startIndex, endIndex, newString);
        return true;
    }
    
    public synchronized boolean documentDisplayTooltipSymbol(int id, Object object )
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        doc.displayTooltipSymbol(object);
        return true;
    }
    
    public synchronized boolean documentSetLock(int id, boolean lock)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        // The lock flag chooses between lock and unlock; false releases the document.
        if (lock)
            doc.lock();
        else
            doc.unlock();
        return true;
    }
    
    public synchronized boolean documentChangeActiveInstance(int id, int machine)
    {
        EMLDocumentApi doc = document(id);
        // Both the document and the target machine must exist, or nothing changes.
        EMLMachineApi m = machine(machine);
        if (doc == null || m == null)
            return false;

        doc.changeActiveInstance(m);
        return true;
    }
    
    public synchronized boolean documentIsDirty(int id)
    {
        EMLDocumentApi doc = document(id);
        // an unknown document counts as dirty
        return (doc == null)? true : doc.isDirty();
    }
    
    public synchronized boolean documentSetDirty(int id, boolean dirty)
    {
        EMLDocumentApi doc = document(id);
        if (doc == null)
            return false;

        // Same pattern as machineSetDirty: true marks the document dirty and false marks it clean.
        if (dirty)
            doc.dirty();
        else
            doc.clean();
        return true;
    }
    
 	private EMLEditorApi()
 	{
 		// Both maps are keyed by boxed Integer ids, matching the lookups in machine and document.
 		fIdDocumentMap = new Hashtable<Integer, EMLDocumentApi>();
 		fIdMachineMap = new Hashtable<Integer, EMLMachineApi>();
 		fGrabFocusInDebugging = 0;
 	}

 	/*
 	 * Closes all machines, iterating over a copy since closing a machine
 	 * removes it from fMachines, then tears down the desktop.
 	 */
 	private void close()
 	{
		EMLMachineApi machines[] = new EMLMachineApi[fMachines.size()];
		fMachines.toArray(machines);
		for (EMLMachineApi machine : machines) {
			machine.close();
        }

		// The desktop is closed only after every machine has been closed.
		EMLDesktop.getInstance().doClose();
 	}
}
