package com.mathworks.toolbox.eml;

/**
 * This exists to decouple the api methods of the Editor from the internal EML
 * implementation.  The implementing class is EMLEditorApi.
 * 
 * Documents and machines are passed across as integer ids.
 */
interface EMLEditorApiInterface
{
    /**
     * In EMLEditorApi both script-editable setters behave alike: machines are notified only when
     * the value changes.
     */
    public void setScriptEditableFeature(boolean feature);
	public boolean isScriptEditable();

    /*
     * Closes all machines and the EML desktop.
     */
    public void editorTerminate();
    
    /*
     * Gathers the cached object ids of all machines.
     */
    public int []editorCachedObjectIds();
    
    public void editorSetScriptEditableFeature(boolean feature);

    /*
     * If Machine id is already opened should return false.
     */
    public boolean machineOpen(int id, boolean isLibrary);
    
    /*
     * Whether the machine with this id is open.
     */
    public boolean machineIsOpen(int id);
    
    /*
     * Sets the UI state of a Machine.
     */
    public boolean machineSetUIState(int id, String state);
    
    /*
     * Sets whether a Machine is debuggable.
     */
    public boolean machineSetDebuggable(int id, boolean debug);
    
    /*
     * Updates the dirty status of a Machine.
     */
    public boolean machineSetDirty(int id, boolean dirty);
    
    /*
     * Gets the documentId associated with a Machine given the file title.
     */
    public int machineDocumentByTitle(int id, String title);

    /**
     * Fails if the document id is already open or either machine id is not open. Width, height,
     * left and top offsets are kept in that order as a four-element layout.
     */
    public boolean documentOpen(int activeMachine, int parentMachine, int node
            , String title, String shortname, String text, int width, int height
            , int leftOffset, int topOffset);
    
    /**
     * If this was the last document of its active machine, the machine closes too. When no machine
     * is active afterwards, the desktop is closed.
     */
    public void documentClose(int id);
    
    public boolean documentIsOpen(int id);
    
    /*
     * Stop execution at documentId and line.
     */
    public boolean documentDebuggerStopAt(int id, int line);
    
    /**
     * Returns false when no document has this id.
     */
    public boolean documentSetRunBreakpoints(int id, int []breakpoints);

    public boolean documentSetBuildBreakpoints(int id, int []breakpoints);

	/**
	 * Returns null when no document has this id.
	 */
	public int []documentGetRunBreakpoints(int id);

	public int []documentGetBuildBreakpoints(int id);

    /**
     * Returns INVALID_ID (-1) when no document has this id.
     */
    public int documentActiveMachine(int id);
    
    public int documentParentMachine(int id);
    
    public String documentGetTitle(int id);
    
    public boolean documentSetTitle(int id, String title);
    
    public String documentGetShortName(int id);
    
    public boolean documentSetShortName(int id, String name);

    /*
     * Get the textual content of a document.
     */
    public String documentGetText(int id);
    
    /*
     * Set the text buffer, optionally marking the contents as saved.
     */
    public boolean documentSetText(int id, String text, boolean save);
    
    /*
     * Move the window to the front and set the focus depending on bool.
     */
    public boolean documentToFront(int id, boolean focus);

    /*
     * Get a usable representation of the top left corner of the document, width
     * and height.
     */
    public int []documentLayout(int id);

    /*
     * Go to the first occurrence of a symbol.
     */
    public boolean documentGotoSymbolFirstExistence(int id, String symbol);
    
    /*
     * Highlight an error span in the document.
	 */
    public boolean documentHighlightError(int id
            , int revisedStartIndex
			, int revisedEndIndex);
    
    /*
     * Replace text in the buffer between those character indices.
     */
    public boolean documentUpdateSubstring(int id
            , int startIndex
            , int endIndex
            , final String newString);
    
    /*
     * Updating the dirty status of an opened Document.
     */
    public boolean documentSetDirty(int id, boolean dirty);

    /**
     * These return false when no document with the id is open; documentChangeActiveInstance also
     * needs the machine id to be open.
     */
    public boolean documentDisplayTooltipSymbol(int id, Object object );
    public boolean documentSetLock(int id, boolean lock);
    public boolean documentChangeActiveInstance(int id, int machine);
}
