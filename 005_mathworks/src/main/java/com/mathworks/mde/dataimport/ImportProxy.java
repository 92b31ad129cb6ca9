package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.Vector;

/**
 * Defines the 'com.mathworks.mde.dataimport.ImportProxy' data bean class that implements a set
 * of event listeners that listen for data import events. Classes implementing Import Wizard
 * subpanels must communicate with the parent import wizard through this class. Reporting operations
 * must be done with the report* methods which take data contents as method arguments.
 * Event listeners should be added to this class to listen for method invocation events that
 * request data from the subpanel. Data requests and reports must occur bean-to-bean.  If the 
 * bean is not in the same class-space as the main import wizard, data requests and reports must
 * occur within the same thread that is passed in to the bean's subpanel.   
 *
 */
public class ImportProxy {
	/**
	 * Defines the maximum number of numeric elements that the Import Wizard can display for
	 * preview purposes.
	 */
	public static final int NUMERIC_PREVIEW_LIMIT = 256;
	
	/**
	* This constant instructs the import wizard to use all available rows or columns when
	* previewing ALL values via variablePreviewEvent.
	*/
	public static final int COLON = -1;
   
   /**
    * Listener lists are copy-on-write. Add and remove swap in a new Vector under the lock, and the
    * fire methods clone before they iterate. A callback that adds or removes a listener therefore
    * only affects later events. Transient fields are not serialized.
    */
   private transient Vector fFilePreviewListeners;
   private transient Vector fVariableListListeners;
   private transient Vector fImportCompletionListeners;
   private transient Vector fMultimediaListeners;
	private ImportWizardContents fIWC;
	/**
	 * Holds VariablePreviewEvents fired before registrationCompleted(), in arrival order, so they
	 * can be replayed once listeners are in place.
	 */
	private transient Vector fQueuedVPEs;
	private transient boolean fRegistrationCompleted;
	
   /**
    * Once cleanup() sets this, every report* method silently drops its data. Late reports from
    * importers then never reach fIWC, which cleanup() sets to null.
    */
   private boolean fCleanupInitiated = false;

    /**
     * Removes the <code>FilePreviewListener</code> from the array of listeners.
     * @param listener	the <code>FilePreviewListener</code>
     */
    public synchronized void removeFilePreviewListener(FilePreviewListener listener) {
    	// Removing a listener that was never added, or removing before any add, is a no-op.
    	if (fFilePreviewListeners==null || !fFilePreviewListeners.contains(listener)) {
        	return;
        }
        // Copy, then swap, instead of removing in place. A fire method still iterating an earlier
        // snapshot never sees the list change under it.
        Vector v = (Vector)fFilePreviewListeners.clone();
        v.removeElement(listener);
        fFilePreviewListeners = v;
	}

    /**
     * Adds the <code>FilePreviewListener</code> to an array of listeners.
     * @param listener	the <code>FilePreviewListener</code>
     */
    public synchronized void addFilePreviewListener(FilePreviewListener listener) {
        // Duplicate adds are ignored. The field is replaced only when the listener is new, and the
        // first add starts with room for two.
        Vector v = fFilePreviewListeners == null ? new Vector(2) : (Vector)fFilePreviewListeners.clone();
        if (!v.contains(listener)) {
        	v.addElement(listener);
	        fFilePreviewListeners = v;
        }
    }

    /**
     * Fires the <code>FilePreviewEvent</code> to all <code>FilePreviewListener</code>s
     * @param evt	the <code>FilePreviewEvent</code>
     */
    protected void fireFilePreviewEvent(FilePreviewEvent evt) {
        if (fFilePreviewListeners != null) {
            // Deliver to a snapshot. Listeners added or removed by a callback during this loop
            // take effect from the next event.
            Vector listeners = (Vector)fFilePreviewListeners.clone();
	        int count = listeners.size();
        
	        for (int i = 0; i < count; i++) {
	            FilePreviewListener l = (FilePreviewListener)listeners.elementAt(i);
	            l.filePreviewEvent(evt);
	        }
        }
    }
    
	/**
	 * Removes the <code>VariableListListener</code> from the array of listeners.
	 * @param listener	the <code>VariableListListener</code>
	 */
	public synchronized void removeVariableListListener(VariableListListener listener) {
    	if (fVariableListListeners==null || !fVariableListListeners.contains(listener)) {
        	return;
        }
        Vector v = (Vector)fVariableListListeners.clone();
        v.removeElement(listener);
        fVariableListListeners = v;
	}

    /**
     * Adds the <code>VariableListListener</code> to an array of listeners.
     * @param listener	the <code>VariableListListener</code>
     */
    public synchronized void addVariableListListener(VariableListListener listener) {
        Vector v = fVariableListListeners == null ? new Vector(2) : (Vector)fVariableListListeners.clone();
        if (!v.contains(listener)) {
        	v.addElement(listener);
	        fVariableListListeners = v;
        }
    }
         
    /**
     * Fires the <code>VariableListEvent</code> to all <code>VariableListListener</code>s
     * @param evt	the <code>VariableListEvent</code>
     */
    protected void fireVariableListEvent(VariableListEvent evt) {
        if (fVariableListListeners != null) {
            Vector listeners = (Vector)fVariableListListeners.clone();
	        int count = listeners.size();
        
	        for (int i = 0; i < count; i++) {
	            VariableListListener l = (VariableListListener)listeners.elementAt(i);
	            l.variableListEvent(evt);
	        }
        }
    }
    
    /**
     * Fires the <code>VariableListDelimiterEvent</code> to all <code>VariableListListener</code>s
     * @param evt	the <code>VariableListDelimiterEvent</code>
     */
    protected void fireVariableListDelimiterEvent(VariableListDelimiterEvent evt) {
        if (fVariableListListeners != null) {
            Vector listeners = (Vector)fVariableListListeners.clone();
	        int count = listeners.size();
        
	        for (int i = 0; i < count; i++) {
	            VariableListListener l = (VariableListListener)listeners.elementAt(i);
	            l.variableListDelimiterEvent(evt);
	        }
        }
    }

    /**
     * Fires the <code>VariablePreviewEvent</code> to all <code>VariableListListener</code>s
     * @param evt	the <code>VariablePreviewEvent</code>
     */
    protected void fireVariablePreviewEvent(VariablePreviewEvent evt) {
    	// Until registration is complete, preview requests are queued rather than dropped.
    	// Importers whose listeners register after the request still receive it.
    	if (fRegistrationCompleted) {
    		if (fVariableListListeners != null) {
	    		Vector listeners = (Vector)fVariableListListeners.clone();
	        	int count = listeners.size();
        
	        	for (int i = 0; i < count; i++) {
	            	VariableListListener l = (VariableListListener)listeners.elementAt(i);
	            	l.variablePreviewEvent(evt);
	        	}
	        }
        } else { // unlike other preview/list events, queue variable data preview requests for handling later
	        if (fQueuedVPEs != null) fQueuedVPEs.add(evt);
        }
    }
    
    /**
     * Tells the <code>ImportProxy</code> that 'newly added' listener registration is complete.
     * After this method is called, the {@link ImportProxy#fireVariablePreviewEvent(VariablePreviewEvent) fireVariablePreviewEvent}
     * method notifies all listeners immediately.
     * Any previously queued preview data requests will be re-fired at this time.
     */
    public void registrationCompleted() {
    		// The flag must be set before the replay. Each re-fire below then dispatches to
    		// listeners instead of appending to fQueuedVPEs while this loop reads it, which would
    		// grow the vector on every pass and never end.
    		fRegistrationCompleted = true;
    		if (fQueuedVPEs.size()>0) {
    			// Replays in the original request order. No event is added during the loop because
    			// the flag is already set.
    			for (int i=0; i<fQueuedVPEs.size(); i++) {
	    			fireVariablePreviewEvent((VariablePreviewEvent) fQueuedVPEs.elementAt(i));	
    			}
    		
    			// Once the queued requests are re-fired above, they are 
    			// cleared from this proxy by assigning it a new, empty vector
    			// so that they are not handled multiple times.
    			fQueuedVPEs = new Vector();
    		}
    }

	/**
	 * Removes the <code>ImportCompletionListener</code> from the array of listeners.
	 * @param listener	the <code>ImportCompletionListener</code>
	 */
	public synchronized void removeImportCompletionListener(ImportCompletionListener listener) {
    	if (fImportCompletionListeners==null || !fImportCompletionListeners.contains(listener)) {
        	return;
        }
        Vector v = (Vector)fImportCompletionListeners.clone();
        v.removeElement(listener);
        fImportCompletionListeners = v;
	}

	/**
	 * Adds the <code>ImportCompletionListener</code> to an array of listeners.
	 * @param listener	the <code>ImportCompletionListener</code>
	 */
	public synchronized void addImportCompletionListener(ImportCompletionListener listener) {
		Vector v = fImportCompletionListeners == null ? new Vector(2) : (Vector)fImportCompletionListeners.clone();
		if (!v.contains(listener)) {
			v.addElement(listener);
			fImportCompletionListeners = v;
		}
	}

	/**
	* Fires the <code>FinishEvent</code> to all <code>ImportCompletionListener</code>s
	* @param evt			the <code>FinishEvent</code>
	*/
	protected void fireFinishEvent(FinishEvent evt) {
		if (fImportCompletionListeners != null) {
			Vector listeners = (Vector) fImportCompletionListeners.clone();
			int count = listeners.size();

			for (int i = 0; i < count; i++) {
				ImportCompletionListener l = (ImportCompletionListener) listeners.elementAt(i);
				l.finishEvent(evt);
			}
		}
	}
    
	/**
	* Fires the <code>CancelEvent</code> to all <code>ImportCompletionListener</code>s
	* @param evt			the <code>CancelEvent</code>
	*/
	protected void fireCancelEvent(CancelEvent evt) {
		if (fImportCompletionListeners != null) {
			Vector listeners = (Vector) fImportCompletionListeners.clone();
			int count = listeners.size();

			for (int i = 0; i < count; i++) {
				ImportCompletionListener l = (ImportCompletionListener) listeners.elementAt(i);
				l.cancelEvent(evt);
			}
		}
	}

	// Package-private constructor to prevent external classes from instantiating ImportProxys:
	ImportProxy(ImportWizardContents values) {
		// The queue exists from construction, so preview requests fired before any listener
		// registers are kept, not lost.
		fIWC = values;
		fQueuedVPEs = new Vector();
		fRegistrationCompleted = false;
	}
	
	/**
	 * The package-private request* methods are the wizard's side of the proxy. Each wraps its
	 * arguments in an event whose source is this proxy and fires it at once. Only variable preview
	 * requests go through the queue.
	 */
	void requestFilePreview(File input) {
		fireFilePreviewEvent(new FilePreviewEvent(this, input));
	}
	
	void requestVariableList() {
		fireVariableListEvent(new VariableListEvent(this));
	}
    
    void requestVariableListDelimiter(String filename, int numRows) {
		fireVariableListDelimiterEvent(new VariableListDelimiterEvent(this, filename, numRows));
	}
    
    void requestFinish(int requestedTarget, String[] varnames, String[] newnames, String[] previewapps) {
    	fireFinishEvent(new FinishEvent(this, requestedTarget, varnames, newnames, previewapps));
    }
    
    void requestCancel() {
    	fireCancelEvent(new CancelEvent(this));
    }

    /* ----------------------- Preview Wrapper Methods ----------------------- */

	/**
	* This method acts as a event-handling interface with the Import Wizard. Any
	* Data Importer can report text to the wizard with this method.<p>
	*
	* A registered importer may receive the following event
	* from the Wizard with filePreviewEvent():<br><br>
	*
	* FilePreviewEvent(Object source, File file)<br>
	* Where:<br>
	* source - a reference to the Wizard's internal proxy instance<br>
	* file - indicates which file has been selected by the user<br><br>
	*
	* Not registered DataImporters can call this method directly to update the preview
	* facility.
	*
	* @param text the data to report to file preview facility
	* @param requestedTab the preview tab the report is for
	* @param title the title to assign to the Preview Tab.
	*/
	public void reportFilePreview(String text, int requestedTab, String title) {
		// After cleanup() this report is ignored rather than forwarded.
		if (!fCleanupInitiated) fIWC.setPreviewTextContents(text, requestedTab, title);
	}
	
	/**
	* This method acts as a event-handling interface with the Import Wizard. Any
	* Data Importer can report variable information to the wizard with this method.<p>
	*
	* A registered importer may receive the following event
	* from the Wizard with variableListEvent():<br><br>
	*
	* VariableListEvent(Object source)<br><br>
	*
	* Where:<br><br>
	*
	* source - a reference to the Wizard's internal proxy instance<br><br>
	*
	* Not registered DataImporters can call this method directly to update the preview
	* facility.
	*
	* @param numvars the number of variables reported by the Importer
	* @param names the names of the variables reported by the Importer
	* @param sizes the sizes of the variables reported by the Importer
	* @param bytes the sizes (in bytes) of the variables reported by the Importer
	* @param classes the classes of the variables reported by the Importer
	*/
	public void reportVariableList(int numvars, String[] names, String[] sizes, long[] bytes, String[] classes, 
												String[] previewImporters, String[] uniqueImporterNames, String[] minimums, String[] maximums, String[] dynamicAttributes) {
		if (!fCleanupInitiated) {
			fIWC.setPreviewTabList(numvars, names, sizes, bytes, classes, previewImporters, uniqueImporterNames, minimums, maximums, dynamicAttributes);
		}
	}
   
   /**
	 * Reports the variable list found with the current delimiter settings to the wizard.
	 */
	public void reportVariableListDelimiter(String[] names, String[] sizes, long[] bytes, String[] classes, 
															String[] previewImporters, String[] importerNames, String[] minimums, String[] maximums, String [] dynamicAttributes) {
		
		if (!fCleanupInitiated) {
			fIWC.setPreviewTabListDelimiter(names, sizes, bytes, classes, previewImporters, importerNames, minimums, maximums, dynamicAttributes);
		}
	}
    
   /**
	 * Reports a textual preview of a variable's value to the wizard.
	 */
	public void reportVariablePreview(IVariableContentsOwner importer, String value, int row, int col, String varName, String classString) {
		// The value and its row and column are passed on as one ValueSpecification.
		if (!fCleanupInitiated)
		fIWC.addVariablePreviewData(importer, new ValueSpecification(value, row, col), varName);
	}
    
   /**
	 * Reports a preview of a variable's real and imaginary double values to the wizard.
	 */
	public void reportVariablePreview(IVariableContentsOwner importer, String value, int row, int col, double[][] real, double[][] imaginary) {
		if (!fCleanupInitiated) {
			fIWC.addVariablePreviewData(importer, new ValueSpecification(value, row, col), real, imaginary);
		}
	}
   
   /**
	 * Reports a preview of a variable's real and imaginary integer values to the wizard.
	 */
	public void reportVariablePreview(IVariableContentsOwner importer, String value, int row, int col, int[][] real, int[][] imaginary) {
		if (!fCleanupInitiated) {
			fIWC.addVariablePreviewData(importer, new ValueSpecification(value, row, col), real, imaginary);
		}
	}
    
   /**
	 * Requests preview data for the given value specification from the importer.
	 */
	void requestVariablePreviewData(IVariableContentsOwner importer, ValueSpecification spec) {
		// Goes through fireVariablePreviewEvent, so before registrationCompleted() the request is
		// queued, not delivered.
		fireVariablePreviewEvent(new VariablePreviewEvent(this, importer, spec));
	}
    
    /* ----------------------- Multimedia Preview Methods ----------------------- */
    
    /**
     * Removes the <code>MultimediaListener</code> from the array of listeners.
     * @param listener	the <code>MultimediaListener</code>
     */
    public synchronized void removeMultimediaListener(MultimediaListener listener) {
    	if (fMultimediaListeners==null || !fMultimediaListeners.contains(listener)) {
        	return;
        }
        Vector v = (Vector)fMultimediaListeners.clone();
        v.removeElement(listener);
        fMultimediaListeners = v;
	}

    /**
     * Adds the <code>MultimediaListener</code> to an array of listeners.
     * @param listener	the <code>MultimediaListener</code>
     */
    public synchronized void addMultimediaListener(MultimediaListener listener) {
        Vector v = fMultimediaListeners == null ? new Vector(2) : (Vector)fMultimediaListeners.clone();
        if (!v.contains(listener)) {
        	v.addElement(listener);
	        fMultimediaListeners = v;
        }
    }

    /**
     * Fires the <code>MultimediaEvent</code> to all <code>MultimediaListener</code>s
     * @param evt	the <code>MultimediaEvent</code>
     */
    protected void fireMultimediaEvent(MultimediaEvent evt) {
        if (fMultimediaListeners != null) {
            Vector listeners = (Vector)fMultimediaListeners.clone();
	        int count = listeners.size();
        
	        for (int i = 0; i < count; i++) {
	            MultimediaListener l = (MultimediaListener)listeners.elementAt(i);
	            l.multimediaEvent(evt);
	        }
        }
    }
    
	void requestImagePreview(File imageFile) {
		fireMultimediaEvent(new MultimediaEvent(this, imageFile, 2));
	}
    
    void requestMoviePreview(File imageFile) {
		fireMultimediaEvent(new MultimediaEvent(this, imageFile, 1));
	}
    
    void requestSoundPreview(File imageFile) {
		fireMultimediaEvent(new MultimediaEvent(this, imageFile, 3));
	}
    
    /**
     * Sets the flag before releasing references, so report* calls arriving later see it and
     * return. With the lists null, the fire methods deliver nothing. A later add starts a fresh
     * list.
     */
    public void cleanup() {
       fCleanupInitiated = true;
       fFilePreviewListeners = null;
       fVariableListListeners = null;
       fImportCompletionListeners = null;
       fMultimediaListeners = null;
       fQueuedVPEs = null;
		 fIWC = null;
    }
    

}
