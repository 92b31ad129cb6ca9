/*
 * Implements MLBuiltinEditor by routing every editor request to whichever ExternalEditorInterface
 * implementation is active, held in static state that all callers share. Each public method first
 * calls loadEEIEditor if no editor is active yet, then delegates to sEEIEditor. loadEEIEditor
 * picks the built-in IDEEditor in these cases: in standalone mode, when the options ask for it, or
 * when the other-editor option lacks the "-eei" prefix. Otherwise it loads the named class
 * reflectively and falls back to the built-in editor on any failure. The builtin* methods act only
 * while the built-in editor is the active one.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLBuiltinEditor;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.FileListener;

import java.text.MessageFormat;

final class EditorServices implements MLBuiltinEditor
{

    /**
     * Lazily created single instance that getInstance returns.
     */
    private static EditorServices sInstance = null;
    /**
     * Active editor that every delegating method calls; it stays null until the first
     * loadEEIEditor call.
     */
    static ExternalEditorInterface sEEIEditor =  null;
    /**
     * The IDEEditor instance, recorded by loadBuiltinEditor so identity comparisons can tell
     * whether the active editor is the built-in one.
     */
    static ExternalEditorInterface sBuiltinEditor = null;
    /**
     * Class name of the loaded external editor, or null while the built-in editor is active;
     * loadEEIEditor skips reloading when the requested name equals it.
     */
    private static String sExternalEditorName = null;
    /**
     * Private token the constructor demands, so only code holding it, namely getInstance, can
     * create an instance.
     */
    private static final Object sCOK = new Object();
    /**
     * Cached Class object for ExternalEditorInterface, filled on first use inside loadEEIEditor.
     */
    static Class externalEditorInterfaceClass;

    private EditorServices(Object cok)
    {
        // Any other argument, for example one passed through reflection, is refused with
        // IllegalArgumentException.
        if (cok != sCOK)
        {
            throw new IllegalArgumentException("EditorServices is a non-public singleton.");
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    static synchronized EditorServices getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new EditorServices(sCOK);
        }
        return sInstance;
    }

    public void newDocument(String fileName)
    {
       // Lazy-load step shared by every delegating method, so the editor is chosen on first use
       // rather than at construction.
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.newDocument(fileName);
    }

    public void closeDocument(String fileName)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.closeDocument(fileName);
    }

    public void closeAll()
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.closeAll();
    }

    public void openDocument(String fileName)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.openDocument(fileName);
    }

    public void openDocumentForDebug(String fileName, int lineNo)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.openDocumentForDebug(fileName, lineNo);
    }

    public void openDocumentToLine(String fileName, int lineNo, 
                                   boolean selectLine, int startCharacter, 
                                   int endCharacter)
    {
        // Reorders the arguments into the private overload with anyOpenFile false, so the
        // character range is passed on.
        openDocumentToLine(fileName, lineNo, startCharacter, endCharacter, 
                           selectLine, false);
    }

    public void openDocumentToLine(String fileName, int lineNo, 
                                   boolean selectLine, boolean anyOpenFile)
    {
        // Character positions default to 1. For example, (f, 10, true, false) reaches the private
        // overload with start 1 and end 1 and goes out through the five-argument editor call.
        openDocumentToLine(fileName, lineNo, 1, 1, selectLine, anyOpenFile);
    }

  
    private void openDocumentToLine(String fileName, int lineNo, 
                                    int startCharacter, int endCharacter, 
                                    boolean selectLine, boolean anyOpenFile)
    {
        if (sEEIEditor == null) {
            loadEEIEditor();
        }
 
        // When anyOpenFile is true the character range is dropped and the editor's four-argument
        // variant is used instead.
        if (anyOpenFile) {
            sEEIEditor.openDocumentToLine(fileName, lineNo,
                                           selectLine, anyOpenFile);
        }
        else {
            sEEIEditor.openDocumentToLine(fileName, lineNo,
                                           selectLine, startCharacter, 
                                           endCharacter);
        }
    }

    public void openDocumentToFunction(String fileName, String functionName, String selection) {
        if (sEEIEditor == null)
            loadEEIEditor();

        sEEIEditor.openDocumentToFunction(fileName, functionName, selection);
    }

    public void openDocumentToFunction(String fileName, String functionName) {
        openDocumentToFunction(fileName, functionName, (String)null);
    }

    public boolean isDocumentDirty(String fileName)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       boolean isDirty = sEEIEditor.isDocumentDirty(fileName);
       return isDirty;
    }

    public boolean isBuiltinEditor()
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       // Identity comparison: true only when the active editor is the very IDEEditor instance
       // recorded by loadBuiltinEditor.
       if (sEEIEditor == sBuiltinEditor) {
          return true;
       }
       return false;
    }

    /** reloadDocument reloads the named file into the editor.
     */
    public void reloadDocument(String fileName, boolean forceReload)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       sEEIEditor.reloadDocument(fileName, forceReload);
    }

    public void saveDocument(String fileName)
    {
       if (sEEIEditor == null) {
          loadEEIEditor();
       }
       // Always a plain save, never save-as.
       boolean saveAs = false;
       sEEIEditor.saveDocument(fileName, saveAs);
    }

    /**
     * Does nothing; within this class an active editor is disposed only by loadBuiltinEditor when
     * it replaces that editor.
     */
    public void dispose()
    {
    }

    public void builtinAppendDocumentText(String docName, String text)
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       // Builtin Editor Specific method.
       if(sBuiltinEditor == sEEIEditor) {
          IDEEditor.getInstance().appendText(docName, text);          
       }
    }

    /**
     * Like the other builtin* methods, this answers only for the built-in editor. With an external
     * editor active it returns an empty string, the count and name methods return 0 and null, and
     * the listener methods do nothing.
     */
    public String builtinGetDocumentText(String docName)
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       if(sBuiltinEditor == sEEIEditor) {
          return IDEEditor.getInstance().getDocumentText(docName);
       }
       return "";
    }
  
    public int builtinGetNumOpenDocuments()
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       if(sBuiltinEditor == sEEIEditor) {
          return IDEEditor.getInstance().getNumOpenDocuments();
       }
       return 0;
    }
    
    public String[] builtinGetOpenDocumentNames()
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       if(sBuiltinEditor == sEEIEditor) {
          return IDEEditor.getInstance().getOpenDocumentNames();
       }
       return null;
    }

    public void builtinAddFileListener(FileListener fl, String filename)
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       if(sBuiltinEditor == sEEIEditor) {
          IDEEditor.getInstance().addFileListener(fl, filename);
       }
    }
    
    public void builtinRemoveFileListener(FileListener fl, String filename)
    {
       if(sEEIEditor == null) {
          loadEEIEditor();
       }
       if(sBuiltinEditor == sEEIEditor) {
          IDEEditor.getInstance().removeFileListener(fl, filename);
       }
    }


    /**
     * Makes the built-in editor active. If another editor was active, debug observers are
     * unregistered and the old editor is disposed before the switch; if the built-in editor is
     * already active, nothing else happens.
     */
    private static ExternalEditorInterface loadBuiltinEditor()
    {
       sBuiltinEditor = IDEEditor.getInstance();

       if (sEEIEditor != sBuiltinEditor) {
          // Dispose old editor. Done to allow cleanly switch between
          // builtin and external editors
          MatlabDebugServices.unregisterObservers();

          if (sEEIEditor != null) {
             sEEIEditor.dispose();
          }
          sEEIEditor = sBuiltinEditor;

      
          // Reset the name of the external editor so that the
          // next load tries the external editor again
          sExternalEditorName = null;
       }
 
       return sBuiltinEditor;
    }
  
    /**
     * Chooses and installs the active editor from the editor options; every caller in this class
     * runs it only while sEEIEditor is null.
     */
    static void loadEEIEditor()
    {   
       if (EditorApplication.isStandalone() || EditorOptions.getBuiltinEditor()) {
          loadBuiltinEditor(); 
       }
       else {
          String externalEditorName = EditorOptions.getOtherEditor();
          if ((externalEditorName == null) ||
              !externalEditorName.startsWith("-eei")) {
             loadBuiltinEditor();
          }
          else {
             // Strips the four-character "-eei" prefix and the surrounding spaces, so "-eei  a.B"
             // becomes "a.B".
             externalEditorName = externalEditorName.substring(4).trim();

             // When this class is already the loaded external editor, nothing is reloaded.
             if (!externalEditorName.equals(sExternalEditorName)) {
                try {
                   // A ClassNotFoundException here reaches the handler below, which reports it and
                   // falls back to the built-in editor.
                   Class editorClass = Class.forName(externalEditorName);
                   if (editorClass != null){        
                      Class [] interfaces = editorClass.getInterfaces();  
                      // loop through the interfaces classes
                      // implemented by our external editor
                      // and cast to check they implement
                      // ExternalEditorInterface. Throw exception
                      // ClassCastException otherwise
                      int i = 0;
                      for (i = 0; i < interfaces.length; i++) { 
                         // The interface Class is looked up once and cached in
                         // externalEditorInterfaceClass. The loop checks only interfaces the class
                         // declares directly; the test below also accepts inherited ones.
                         if (interfaces[i].equals((externalEditorInterfaceClass == null) ? (externalEditorInterfaceClass = classForName("com.mathworks.mde.editor.ExternalEditorInterface")) : externalEditorInterfaceClass)) {
                            // Pushes i past interfaces.length, which ends the loop and marks a
                            // match so the check below does not throw. With 3 interfaces and a
                            // match at index 1, i becomes 13; with no match the loop leaves i at
                            // 3.
                            i = interfaces.length + 10; // Dont
                                                        // throw
                                                        // exception below
                         }
                      }
                      // Throws only when no directly declared interface matched and the class is
                      // not assignable to ExternalEditorInterface through inheritance either.
                      if (i == interfaces.length && !ExternalEditorInterface.class.isAssignableFrom(editorClass)) { 
                         throw new ClassCastException();
                      }                     
                      // Instantiates through the no-argument constructor, and failures there land
                      // in the handlers below. The name is recorded only after construction
                      // succeeds.
                      sEEIEditor = (ExternalEditorInterface) editorClass.newInstance();
                      sExternalEditorName = externalEditorName;
                   }
                }
                catch (Error err)
                {
                   // Errors, including the NoClassDefFoundError raised by classForName, are
                   // printed with the generic message, and the built-in editor is loaded instead.
                   Object[] args = {
                      err
                   };
                         
                   String errorMsg =
                      MessageFormat.format(EditorApplication.intlString("error.EEIError"), args);
                   System.out.println(errorMsg);        
                   loadBuiltinEditor();
                }
                catch (Exception ex) {            
                   // Each exception kind picks its own localized message. Every message is printed
                   // to standard output, and then the built-in editor is loaded.
                   if (ex instanceof ClassCastException) {
                      Object[] args = {
                         externalEditorName
                      };
                         
                      String errorMsg =
                         MessageFormat.format(EditorApplication.intlString("error.EEIClassException"), args);
                      System.out.println(errorMsg);
                   }
                   else if (ex instanceof ClassNotFoundException)
                   {
                      Object[] args = {
                         externalEditorName
                      };
                         
                      String errorMsg =
                         MessageFormat.format(EditorApplication.intlString("error.EEIClassNotFound"), args);
                      System.out.println(errorMsg);         
                   }   
                   else {
                      Object[] args = {
                         ex
                      };
                            
                      String errorMsg =
                         MessageFormat.format(EditorApplication.intlString("error.EEIError"), args);
                      System.out.println(errorMsg);   
                   }
                   loadBuiltinEditor();
                }
            
             }
          }
       }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so callers need no checked handling;
     * inside loadEEIEditor that Error is caught by the Error handler.
     */
    static Class classForName(String className)
    {
        try {
            Class cls = Class.forName(className);
            return cls;
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
    }
}
