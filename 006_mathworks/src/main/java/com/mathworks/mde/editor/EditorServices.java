package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLBuiltinEditor;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.FileListener;

import java.text.MessageFormat;

/**
 * EditorServices is the entry point for other components into the Editor.
 *      Each call is forwarded to the currently loaded external editor
 *      interface, which is loaded on first use and falls back to the
 *      builtin editor.
 */
final class EditorServices implements MLBuiltinEditor
{
    private static EditorServices sInstance;
    static ExternalEditorInterface sEEIEditor         = null;
    // note that there are two named-versions of the Builtin Editor.
    // The novelty here is that sEEIEditor can now hold either a named EEI or 
    // the differently-named self-contained ide editor.
    static ExternalEditorInterface sBuiltinEditor     = null;    
    //
    // For the reason above, we now have to record the name of the EEI even
    // so that we know when to switch over.
    static private String sExternalEditorName = null;
    
    /**
     * Private token object: the constructor rejects every other argument, so only getInstance can
     * create the instance.
     */
    private static final Object sCOK = new Object();
    
    private EditorServices(Object cok)
    {
        if(cok != sCOK){
           throw new IllegalArgumentException("EditorServices is a non-public singleton.");
        }
    }
    /**
     * Synchronized so that two first calls made at once still create only one instance.
     */
    static synchronized EditorServices getInstance()
    {
        if(sInstance == null)
            sInstance = new EditorServices(sCOK);
        return sInstance;
    }


    /*
     * Creates a new document in the loaded editor.
     */
    public void newDocument(String name)
    {
        // Every entry point loads the editor on first use. After loadEEIEditor, sEEIEditor is
        // either an external editor or the builtin one.
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.newDocument(name);   
    }
    
    /**
     * Creates a new document.
     * @param name - the filename, which may be fully qualified
     * to avoid dependencies on the current directory.
     * @param show - whether or not to display the Editor.
     */
    public void newDocument(String name, boolean show)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        
        // Identity test. Only the builtin editor takes the show flag, so it is called through
        // IDEEditor directly.
        if (sBuiltinEditor == sEEIEditor){                                  
            IDEEditor.getInstance().newDocument(name, show);
        }else{
            // an external editor gets no show flag.
            sEEIEditor.newDocument(name);   
        }
    }
    
    /**
     * Closes a Matlab document.
     * @param name - the filename, which may be fully qualified
     * to avoid dependencies on the current directory.
     */
    public void closeDocument(String name)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.closeDocument(name);
    }
    
    /**
     * Closes all Matlab documents.
     */
    public void closeAll()
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.closeAll();
    }
    /**
     * Opens a Matlab document.
     * @param name - the filename, which may be fully qualified
     * to avoid dependencies on the current directory.
     */
    public void openDocument(String name)
    {
    	if (sEEIEditor == null)
    	    loadEEIEditor();
    	sEEIEditor.openDocument(name);
    }

    /**
     * Opens a document for debugging at the given line.
     * 
     * @param name - the filename, which may be fully qualified
     *                      to avoid dependencies on the current directory.
     * @param line - line number to mark and display.
     */
    public void openDocumentForDebug(String name, int line)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.openDocumentForDebug(name,line);    
    }

    /**
     * Opens a document to the given line, column and terminal.
     * 
     * @param name - the filename, which may be fully qualified
     *                      to avoid dependencies on the current directory.
     * @param line - line number to open to.
     * @param show - whether the editor should be shown.
     * @param column - column number to open to.
     * @param terminal - terminal position on the line.
     */
    public void openDocumentToLine(String name, int line, boolean show, int column, int terminal)
    {
        openDocumentToLine(name, line, column, terminal, show, false);
    }
    
    /**
     * Opens a document to the given line.
     * 
     * @param name - the filename, which may be fully qualified
     *                      to avoid dependencies on the current directory.
     * @param line - line number to open to.
     * @param show - whether the editor should be shown.
     * @param error - error flag passed on to the editor.
     */
    public void openDocumentToLine(String name, int line, boolean show, boolean error)
    {
        // Without a position, the column and the terminal both default to 1.
        openDocumentToLine(name, line, 1, 1, show, error);
    }
    
    private void openDocumentToLine(String name, int line, int column, int terminal, boolean show, boolean error)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        // When error is true, the four-argument overload is used and column and terminal are
        // dropped.
        if (error)
        {
            sEEIEditor.openDocumentToLine(name, line, show, error);
        }
        else
        {
            // line, column and terminal are passed on.
            sEEIEditor.openDocumentToLine(name, line, show, column, terminal);
        }
    }
    
    /**
     * Opens a document to the given function.
     * 
     * @param name - the filename, which may be fully qualified
     *                      to avoid dependencies on the current directory.
     * @param function - the function to open to.
     * @param code - if non-null, this is the text of the code line to find and select.
     */
    public void openDocumentToFunction(String name, String function, String code)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.openDocumentToFunction(name, function, code);
    }
    
    public void openDocumentToFunction(String name, String function)
    {
        openDocumentToFunction( name,  function,  null);
    }
    
    public boolean isDocumentDirty(String name)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        return sEEIEditor.isDocumentDirty(name);    
    }

    /**
     * is the edior registered is the internal editor.
     * true -> yes 
     * false -> no.
     */
    public boolean isBuiltinEditor()
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        
        // The result is true only when the loaded editor is the same object as the builtin one.
        if (sEEIEditor == sBuiltinEditor){
            return true;
        }else{
            return false;
        }
    }
    
    /*
     * @param name - the filename, which may be fully qualified
     *                      to avoid dependencies on the current directory.
     * @param showInWindow - whether to show the file (if it is openned)
     *                                     in the window.
     */
    public void reloadDocument(String name, boolean showInWindow)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        sEEIEditor.reloadDocument(name, showInWindow);
    }
        
    /**
     * Saves a Matlab document.
     * @param name - the filename, which may be fully qualified to avoid
     *                        dependencies on the current directory.
     */
    public void saveDocument(String name)
    {
        if (sEEIEditor == null)
            loadEEIEditor();
        // The second argument is always false here.
        sEEIEditor.saveDocument(name, false);
    }
    
    //
    // direct API to the builtin editor
    // -------------------------------------------------------------
    // These methods are routed to the IDEEditor singleton only while the
    // builtin editor is the loaded editor; otherwise they do nothing or
    // return an empty result.
    //
    public void builtinAppendDocumentText(String docName, String text)
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().appendText(docName, text);
        }
    }
    public String builtinGetDocumentText(String docName)
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getDocumentText(docName);
        }else{
            // With an external editor, the builtin queries return "", 0 or null. Callers must
            // handle a null array from builtinGetOpenDocumentNames.
            return "";
        }
    }
    public int builtinGetNumOpenDocuments()
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getNumOpenDocuments();
        }else{
            return 0;
        }
    }
    public String[] builtinGetOpenDocumentNames()
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getOpenDocumentNames();
        }else{
            return null;
        }
    }
    public void builtinAddFileListener(FileListener obj, 
                                                              String name)
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().addFileListener(obj, name);
        }
    }
    public void builtinRemoveFileListener(FileListener obj, 
                                                                  String name)
    {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().removeFileListener(obj, name);
        }
    }
    
    public void dispose()
    {
    }
    
    /**
     * This switches to the builtin editor. Observers are unregistered and the old editor is
     * disposed only when a different editor was loaded. Calling it again is a no-op.
     */
    private static ExternalEditorInterface loadBuiltinEditor()
    {
        sBuiltinEditor = IDEEditor.getInstance();
        if (sEEIEditor != sBuiltinEditor) {
            
            // if the EEIEditor being used didn't happen to be the builtin 
            // editor, then we have to unregister any observers that observe the
            // now-switching-out editor, then switch the editor program only to the 
            // IDEEditor version.
            //
            MatlabDebugServices.unregisterObservers();
                        
            if(sEEIEditor != null){
                sEEIEditor.dispose();
            }
            // we have to remember the new editor and reset the EEI registration,
            // which is used later to check for the presence of a loaded EEI
            // or to short-circuit a request for the same one.
            //
            sEEIEditor = sBuiltinEditor;
            // The name is cleared so that a later request for the same external class loads it
            // again instead of being skipped.
            sExternalEditorName = null;
        }
        return sBuiltinEditor;
    }
    
    /* loadEEIEditor:
     * this method attempts to load the class named by the 'other editor' option
     * when it starts with "-eei".
     * 
     * failing this the builtin-editor is loaded.
     */
    static void loadEEIEditor()
    {
        // A standalone editor, or the builtin-editor option, always gets the builtin editor,
        // whatever the other-editor option says.
        if ( (EditorApplication.isStandalone()) || (EditorOptions.getBuiltinEditor()) )
            loadBuiltinEditor();
        else {
            String editorRequestString = EditorOptions.getOtherEditor();
            
            // A missing option, or one without the "-eei" prefix, selects the builtin editor.
            if(editorRequestString == null || (!editorRequestString.startsWith("-eei"))){
                loadBuiltinEditor();
                return;
            }
            // Drops the four-character "-eei" prefix. For example, "-eei my.Editor" gives
            // "my.Editor".
            String requestedEEIClassName = editorRequestString.substring(4).trim();
            
            // if the same EEI has already been loaded, there is nothing to do
            if(!requestedEEIClassName.equals(sExternalEditorName)){
                try{
                    Class candidateEEIClass = Class.forName(requestedEEIClassName);
                    if (candidateEEIClass != null){

                        // getInterfaces lists only the interfaces the class declares itself; the
                        // test below also accepts one reached through a superclass or a
                        // subinterface.
                        java.lang.Class[] candidateInterfaces = candidateEEIClass.getInterfaces();
                        int i = 0;
                        for(i = 0; i < candidateInterfaces.length; i++){                            
                            if(candidateInterfaces[i].equals(ExternalEditorInterface.class)){
                            	// push the index past the end so the failure check below
                            	// cannot match
                                i = candidateInterfaces.length+10;                                
                            }
                        }

                        // the class does not implement the interface: throw a cast
                        // exception that is caught below
                        if (i == candidateInterfaces.length && !ExternalEditorInterface.class.isAssignableFrom(candidateEEIClass)){

                            // Caught below, where it prints the class-exception message and falls
                            // back to the builtin editor.
                            throw new java.lang.ClassCastException();

                        }else{

                            // set the new EEI class, finally
                            sEEIEditor = (ExternalEditorInterface)candidateEEIClass.newInstance();
                            // The name is recorded only after construction succeeds, so a failed
                            // load is tried again on the next call.
                            sExternalEditorName = requestedEEIClassName;
                        }
                    }
                }catch(Error le){
                    Object[] messageArgs = {le};
                    String message = MessageFormat.format(EditorApplication.intlString("error.EEIError"), messageArgs);
                    // Load failures are reported on standard output only, never thrown to the
                    // caller.
                    System.out.println(message);
                    loadBuiltinEditor();
                }catch(Exception e){
                    // Each failure prints its own message. Every path then loads the builtin
                    // editor.
                    if(e instanceof java.lang.ClassCastException){
                        Object[] messageArgs = {requestedEEIClassName}; 
                        String message2 = MessageFormat.format(EditorApplication.intlString("error.EEIClassException"), messageArgs);
                        System.out.println(message2);
                    }else if(e instanceof java.lang.ClassNotFoundException){
                        Object[] messageArgs = {requestedEEIClassName};
                        String message2 = MessageFormat.format(EditorApplication.intlString("error.EEIClassNotFound"), messageArgs);
                        System.out.println(message2);
                    }else{
                        Object[] messageArgs = {e};
                        String message2 = MessageFormat.format(EditorApplication.intlString("error.EEIError"), messageArgs);
                        System.out.println(message2);                    
                    }            
                    loadBuiltinEditor();
                }
            }
        }
    }
}
