package com.mathworks.mde.editor;

/**
 * Editor operations addressed by file name strings. saveDocument and reloadDocument share the
 * result codes 0 ok, 1 cancelled by the user, 2 failed.
 */
public interface ExternalEditorInterface {
	/**
	 * Create a new editor with fileName.
	 */
	public void newDocument(String fileName);

	/**
	 * Open the file named fileName.
	 *
	 */
	public void openDocument(String fileName);
	
	/**
     * Same as {@link #openDocument}, but it moves to the requested line if you can.
     *
     */
	public void openDocumentForDebug(String fileName, int lineNo);
	
	/**
	 * Same as {@link #openDocument}, but it moves to the requested line if you can.
	 * 
	 * @param fileName the filename to open.
	 * @param lineNo the lineNo to move to.
	 * @param useDebugMarker true if you wish to put a debug marker on the line in question, false if not.
	 * @param giveFocus true if you wish to give the editor to focus, false if not.
	 */
	public void openDocumentToLine(String fileName, int lineNo, boolean useDebugMarker, boolean giveFocus);
	
	/**
	 * 
	 * Same as {@link #openDocumentToLine(String,int,boolean,boolean)}, but moves you to column specified.
	 * 
	 * @param startColumn if greater than or equal to zero, will highlight this length to endColumn on the line.
	 * @param endColumn if greater than or equal to zero, will highlight from the startColumn to this column on the line.
	 * 
	 * @see #openDocumentToLine(String,int,boolean,boolean)
	 * 
	 */
	public void openDocumentToLine(String fileName, int lineNo, boolean useDebugMarker, int startColumn, int endColumn);
	
	  /**
     *
     * Brings up the editor, find or create the specified file and function, and move the view to the start of that file and function.
     *
     * @param fileName the file of the function.
     * @param functionName the function name.
     * @param parentFunctionName the name of the parent function.
     *
     */
    public void openDocumentToFunction(String fileName, String functionName, String parentFunctionName);

	/**
	 * Save changes made to the document named fileName.
	 * 
	 * @return 0: ok, 1: user canceled operation, 2: failed for other reasons (such as file locked, read-only, etc.)  
	 * @see #reloadDocument(String, boolean)
	 */
	public int saveDocument(String fileName, boolean promptUser);
	
	
	/**
	 * Reload document fileName if it is open.
	 * 
	 * @return 0: ok, 1: user canceled operation, 2: failed for other reasons (such as file locked, read-only, etc.)  
	 * @see #saveDocument(String, boolean)
	 */
	public int reloadDocument(String fileName, boolean promptUser);

	/**
	 * Close the document "fileName".  Note does not allow them to cancel it if it is already dirty.
	 * 
	 * @see #saveDocument(String, boolean)
	 */
	public void closeDocument(String fileName);

	/**
	 * Unlike closeDocument, this reports an int result.
	 */
	public int closeAll();

	public void dispose();

	public boolean isDocumentDirty(String fileName);
}
