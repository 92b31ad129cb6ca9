package com.mathworks.mde.editor;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IDEEditor
    implements ExternalEditorInterface,
               SccFileProvider
{
    private static Vector sFileListeners = null;
    private static SccFileListener sSccFileListener;
    private static IDEEditor sInstance = null;

    private static EditorViewContainer sLastActiveEVC = null;

    //list of open files
    private static Vector sDocuments = new Vector();
    
    private static ActionListener sDebugListener;
    private static boolean sFirstBPInDebugMode;
    
    /**
     * Token checked by the private constructor; only getInstance passes it, so no other code can
     * build a second instance.
     */
    private static final Object sCOK = new Object();
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    static synchronized IDEEditor getInstance()
    {
        if (sInstance == null) {
            sInstance = new IDEEditor(sCOK);
        }
        return sInstance;
    }
    /**
     * Constructor for IDEEditor.  Do not call directly, use IDEEditor.getInstance() to
     * obtain reference to the singleton instance.
     */
    private IDEEditor(Object obj)
    {
        // Any other argument, including one passed through reflection, is rejected.
        if (obj != sCOK) {
            throw new IllegalArgumentException("IDEEditor is a non-public singleton.");
        }
        MWSccManager.registerSccFileProvider(this);
        
        //Register with ActionManager for the open, new file and save all requests.
        Observer aObs = new Observer() {
            public void update(Observable o, Object arg) {
                // One observer serves all three actions. Code 1 opens, 2 saves all and 3 creates a
                // new document; any other code is ignored. arg must be an Integer.
                Integer value = (Integer)arg;
                switch(value.intValue()) {
                    case 1 :
                        openADocument();
                        break;
                    case 3 :
                        newDocument(null);
                        break;
                    case 2 :
                        saveAll();
                        break;
                    default:
                        break;
                }
            }
        };
        ActionManager.setOpenObserver(aObs);
        ActionManager.setNewFileObserver(aObs);
        ActionManager.setSaveAllObserver(aObs);
    
        //Add debug state change listener
        sFirstBPInDebugMode = false;
        // Sets the first-breakpoint flag whenever debug mode is entered and clears it when debug
        // mode is left. privateOpenDocumentForDebug reads and resets the flag.
        sDebugListener = new ActionListener (){
            public void actionPerformed(ActionEvent ae) {
                if (EditorApplication.getInDebugMode()) {
                    sFirstBPInDebugMode = true;
                } else {
                    sFirstBPInDebugMode = false;
                }
            }
        };
        EditorApplication.addDebugStateListener(sDebugListener);
    }
    
    public void dispose()
    {
    }
    
    /**
     * Close the given document.  Check if the document is already open, if it is, close it.
     */
    public void closeDocument(String name)
    {
        // if it is open, just close it
        EditorViewContainer document = getOpenDocument(MFilePathUtil.getFullPathname(name));
        if (document != null) {
            // Closing through the desktop runs the clientClosing handler, which can prompt to
            // save.
            EditorApplication.getParentDesktop().closeClient(document);
        }
    }
    
    /**
     * Close last active document. Don't check if it is dirty (quick exit). Don't prompt to save.
     */
    private void closeDocumentQE()
    {
        EditorViewContainer lastActive = getLastActiveDocument();
        if (lastActive != null) {
            // The flag is set before closeClient so that it is in place when the close is handled.
            lastActive.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(lastActive);
        }
    }

    /**
     * Close the given document. Don't check if it is dirty (quick exit). Don't prompt to save.
     */
    private void closeDocumentQE(String name)
    {
        EditorViewContainer document = getOpenDocument(MFilePathUtil.getFullPathname(name));
        if (document != null) {
            document.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(document);
        }
    }

    /**
     * Create and open a new untitled document, filled with the given contents if any.
     */
    public void newDocument(String buffer)
    {
        // Swing components are touched only on the event dispatch thread; other threads hand the
        // work over through queueSynchronousEvent.
        if (SwingUtilities.isEventDispatchThread()) {
            setupBuffer(buffer);
        } else {
            queueSynchronousEvent(new NewDocumentEvent(buffer));
        }
    }
    
    /**
     * Open the specified file by displaying it in the editor.
     * If fname doesn't exist, ask the user if they want to create one.
     */
    public void openDocument(String fname)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            myOpenDocument(fname);
        } else {
            queueSynchronousEvent(new EditorOpenEvent(fname));
        }
    }
    
    private void myOpenDocument(String fname)
    {
        // Save the filename in "long" (not short) form to ensure uniqueness.
        String docName = getAbsoluteFilename(fname);
        EditorViewContainer doc = getOpenDocument(docName);
        if (doc != null) { 
            // Bring to focus if the file is already open
            EditorApplication.getParentDesktop().setClientSelected(doc, true);
        }
        else {
            try {
                if (!FileUtils.fileExists(docName)) {
                    // If the file doesn't exist
                    if (userWantsToOpenFile(docName)) {
                        createNewFile(docName);
                    }
                    // In standalone mode, if no document is left open after declining or failing
                    // to create the file, the process exits because there is nothing to show.
                    if (EditorApplication.isStandalone() && getNumOpenDocuments() <= 0) {
                        System.exit(0);
                    }
                } else {
                    setupDocument(docName);
                }
            } catch (java.lang.OutOfMemoryError e) {
                System.out.println(EditorApplication.intlString("msg.Notenoughmemorytoeditfile"));
                System.gc();
                System.runFinalization();
            }
        }
    }
    
    private static String getAbsoluteFilename(String fname)
    {
        fname = MFilePathUtil.getFullPathname(fname);
        String absoluteName = fname;
        File file = new File(fname);
        // Absolute names are returned exactly as getFullPathname gives them, without
        // canonicalizing. Relative names are resolved against the MATLAB working directory. When
        // that directory is null, File resolves the name against the JVM's current directory.
        if (!file.isAbsolute()) {
            file = new File(getWorkingDirectory(),fname);
            // The canonical path resolves "." and ".." segments. On IOException the plain absolute
            // path is used instead.
            try {
                absoluteName = file.getCanonicalPath();
            } catch (IOException ex) {
                Log.logException(ex);
                absoluteName = file.getAbsolutePath();
            }
        }
        // Checked only when assertions are enabled.
        assert(new File(absoluteName).isAbsolute());
        return absoluteName;
    }

    private static String getWorkingDirectory() {
        String workingDir = MatlabPath.getCWD();
        // An empty working directory becomes null, so the relative name is resolved by File alone.
        if ("".equals(workingDir)) {
            workingDir = null;
        }
        return workingDir;
    }

    static void queueSynchronousEvent(SynchronousEvent event) {
        SynchronousInvokeUtility.queueSynchronousEvent(event);
    }

    /**
     * Subclasses implement only dispatchAction, which executeOnSwingThread runs on the Swing
     * thread.
     */
    abstract static class SynchronousEvent extends SynchronousInvokeUtility.SynchronousEvent {
        public void executeOnSwingThread()
        {
            dispatchAction();
        }
        abstract void dispatchAction();    
    }

    private class EditorOpenEvent extends SynchronousEvent {
        String fFilename;

        public EditorOpenEvent(String filename) {
            super();
            // filename must be non-null; new String throws NullPointerException on null.
            fFilename = new String(filename);
        }

        void dispatchAction()
        {
            myOpenDocument(fFilename);
        }
    }
    
    /**
     * Ask user if they want to open "untitled" buffer to type a new file.
     */
    private boolean userWantsToOpenFile(String fileName)
    {
        boolean openFile = false;
        
        // Dialogs need a parent: the frame of the selected client when embedded,
        // otherwise the editor group component, or a temporary MJDialogParent as a last resort.
        java.awt.Component owner = null;
        boolean disposeParent = false;
        
        if (!EditorApplication.isStandalone()) {
            owner = (java.awt.Component) EditorApplication.getParentDesktop().getSelected();
            if (owner != null) {
                owner = MJFrame.getFrame(owner);
            }
        }
        if (owner == null) {
            owner = DialogFactory.getEditorGroupComponent();
        }
        if (owner == null) {
            // Last-resort parent; it is disposed once the dialog returns.
            owner = new MJDialogParent();
            disposeParent = true;
        }
    
        // The path is shortened to TRUNCATE_LENGTH (48) characters for display.
        int response = DialogFactory.showEmptyBuffer (owner, FileUtils.truncatePathname(fileName, TRUNCATE_LENGTH));
    
        // Yes and no both store the named-buffer option. Any other response, such as closing the
        // dialog, leaves the option unchanged and returns false.
        if (response == JOptionPane.YES_OPTION) {
            EditorOptions.setNamedBufferOption (1);
            openFile = true;
        } else if (response == JOptionPane.NO_OPTION) {
            EditorOptions.setNamedBufferOption (2);
        }
            
        if (disposeParent) {
            ((MJDialogParent)owner).dispose();
        }
        
        return openFile;
    }

    /**
     * Create the evc, then add document to the desktop.
     */
    private EditorViewContainer setupDocument(String docName)
    {
        // The name goes into the recently used list even if creating the container fails
        // afterwards.
        EditorMRUFiles.addItem(docName);
        return createEditorViewContainer(null, docName);
    }
    
    /**
     * Create the evc, then add document to the desktop.
     */
    private void setupBuffer(String buffer)
    {
        createEditorViewContainer(buffer, null);
   }
   
   private void createNewFile(String docName)
   {
        String errorMessage = null;
        File file = new File(docName);
        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // reported as not creatable.
            if (!file.createNewFile()) {
                errorMessage = EditorApplication.intlString("msg.GenericCannotCreateFile");
            }
        } catch (Exception ex) {
            errorMessage = ex.getLocalizedMessage();
        }
        if (errorMessage != null) {
            java.awt.Component owner = DialogFactory.getEditorGroupComponent();
            int result = DialogFactory.showCannotCreateNewFile(owner,
                MessageFormat.format(EditorApplication.intlString("error.CannotCreateFileInDir"),
                FileUtils.truncatePathname(docName,TRUNCATE_LENGTH), errorMessage));
            // Answering yes opens an untitled buffer instead.
            if (result == JOptionPane.YES_OPTION) {
                newDocument(null);
            }
        } else {
            String fullPath = file.getAbsolutePath();
            setupDocument(MFilePathUtil.getFullPathname(fullPath));
        }
   }
   
    /**
     * Exceptions are printed, not rethrown. When construction fails, null is returned and nothing
     * is added to the desktop. The container is added to the desktop before any buffer contents
     * are set, and pending file listeners are started last.
     */
    private EditorViewContainer createEditorViewContainer(String buffer, String docName) {
        EditorViewContainer rc = null;
        try {
            // Create an EVC with a document name if we are trying to replace
            // one, or no document name if opening an untitled buffer.
            if (docName != null && docName.length() > 0) {
                rc = new EditorViewContainer(docName);
            } else {
                rc = new EditorViewContainer();
            }
        } catch (IOException e) {
            System.out.println(EditorApplication.intlString("msg.LoadError") + e.getLocalizedMessage());
        } catch (java.lang.OutOfMemoryError e) {
            System.out.println(EditorApplication.intlString("msg.Notenoughmemorytoreadfile") + e.getLocalizedMessage());
            System.gc();
            System.runFinalization();
        } catch(Exception oops) {
            System.out.println(oops.getMessage());
            oops.printStackTrace();
        }

        try {
            if (rc != null) {
                addDocumentToDesktop(rc);
    
                // Untitled buffers get the given contents
                if ((docName == null || docName.length() == 0)) {
                    if (buffer != null) {
                        rc.setContents(buffer);
                    }
                }
                startPendingFileListeners(rc);
            }
        } catch(Exception oops) {
            System.out.println("Error in addDocumentToDesktop");
            oops.printStackTrace();
        }
        return rc;
    }
    
    /**
     * Bring the specified view to the foreground if desired
     * and highlight the specified line.
     * If the file is already opened, we should honor the bring to foreground parameter.
     * If the file is not opened and it exists, open the file.
     */
    public void openDocumentToLine(String name, int line, boolean bringToForeground,
                                   boolean highlightLine)
    {
        // Call privateOpenDocumentToLine with a currentCol of 0.
        if (SwingUtilities.isEventDispatchThread()) {
            // A column of 0 maps to index 0, and the last column is passed as 0.
            privateOpenDocumentToLine(name, line, bringToForeground, 0, 0, highlightLine);
        } else {
            queueSynchronousEvent
                (new OpenDocumentToLineEvent(name, line, bringToForeground, 0, 0, highlightLine));
        }
    }

    /**
     * Bring the specified view to the foreground if desired
     * and show the specified line and column.
     * If the file is already opened, we should honor the bring to foreground parameter.
     * If the file is not opened and it exists, open the file.
     */
    public void openDocumentToLine(String name, int line, boolean bringToForeground,
                                   int currentCol, int lastCol)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            privateOpenDocumentToLine(name, line, bringToForeground, currentCol, lastCol,
                                      false);
        } else {
            queueSynchronousEvent
                (new OpenDocumentToLineEvent(name, line, bringToForeground, currentCol,
                                             lastCol, false));
        }
    }

    /**
     * fTabSize carries the lastCol argument through to privateOpenDocumentToLine.
     */
    private class OpenDocumentToLineEvent
        extends SynchronousEvent
    {
        String fFilename;
        int fLineNo;
        boolean fBringToFront;
        int fColNo;
        int fTabSize;
        boolean fHighlightLine;

        public OpenDocumentToLineEvent(String filename, int line, boolean bringToFront,
                                       int colNo, int tabSize, boolean highlightLine)
        {
            super();
            fFilename = new String(filename);
            fLineNo = line;
            fBringToFront = bringToFront;
            fColNo = colNo;
            fTabSize = tabSize;
            fHighlightLine = highlightLine;
        }
        
        void dispatchAction() {
            privateOpenDocumentToLine(fFilename, fLineNo, fBringToFront, fColNo,
                                      fTabSize, fHighlightLine);
        }        
    }

    private void privateOpenDocumentToLine(String name, int line, boolean bringToForeground,
                                   int currentCol, int lastCol, boolean highlightLine)
    {
        // if it is already opened just bring it to the foreground
        String fullName = MFilePathUtil.getFullPathname(name);
        EditorViewContainer evc = getOpenDocument(fullName);
        if (evc != null) {
            if (bringToForeground) {
                EditorApplication.getParentDesktop().setClientSelected(evc, true);
            }
        } else {
            if (FileUtils.fileExists(fullName)) {
                evc = setupDocument(fullName);
            }
        }
        // currentCol is 1-based and the view index is 0-based. For example, 5 becomes 4, and 0 or
        // -3 becomes 0.
        int columnIndex;
        if (currentCol < 1) {
            columnIndex = 0;
        } else {
            columnIndex = currentCol - 1;
        }
        // evc is null when the file is neither open nor on disk; nothing is shown then.
        if (evc != null) {
            evc.showLine(line, columnIndex, lastCol, highlightLine);
        }
    }

    /**
     * Bring the specified function name to the foreground in the specified
     * filename.  The commentLine may be specified if the function must
     * occur after the first commented, contiguous lines below the function
     * definition.
     */
    public void openDocumentToFunction(String fileName, String functionName,
                                       String commentLine)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            privateOpenDocumentToFunction(fileName, functionName, commentLine);
        } else {
            queueSynchronousEvent
                (new OpenDocumentToFunctionEvent(fileName, functionName, commentLine));
        }
    }

    private class OpenDocumentToFunctionEvent
        extends SynchronousEvent
    {
        String fFilename;
        String fFunctionName;
        String fCommentLine;
        public OpenDocumentToFunctionEvent(String filename, String functionName,
                                           String commentLine) 
        {
            super();
            fFilename = filename;
            fFunctionName = functionName;
            fCommentLine = commentLine;
        }
        void dispatchAction() {
            privateOpenDocumentToFunction(fFilename, fFunctionName, fCommentLine);
        }
    }

    private void privateOpenDocumentToFunction(String fileName, String functionName,
                                       String commentLine)
    {
        // if it is already opened just bring it to the foreground
        String fullName = MFilePathUtil.getFullPathname(fileName);
        EditorViewContainer evc = getOpenDocument(fullName);
        if (evc != null) {
            EditorApplication.getParentDesktop().setClientSelected(evc, true);
            evc.showFunction(functionName, commentLine);
        } else {
            if (FileUtils.fileExists(fullName)) {
                evc = setupDocument(fullName);
                if (evc != null) {
                    evc.showFunction(functionName, commentLine);
                }
            }
        }
    }

    /**
     * Reload the editor window from the specified filename.
     */
    public int reloadDocument(String fname, boolean deleteBreakpoints)
    {
        // Returns 0 only when the document is not open. An open document returns 1 even when its
        // file is missing and nothing is reloaded.
        int status = 1;
    
        // only documents that are already open are reloaded
        String fullName = MFilePathUtil.getFullPathname(fname);
        EditorViewContainer evc = getOpenDocument(fullName);
        if (evc == null) {
            status = 0;
        } else {
            if (FileUtils.fileExists(fullName)) {
                evc.reloadFile(deleteBreakpoints);
            }
        }
        return status;
    }

    /**
     * Save the editor with the specified filename. 
     */
    public int saveDocument(String fname, boolean showDialog)
    {
        // Returns 0 when the document is not open or its file is not on disk, so untitled buffers
        // always give 0.
        int status = 0;

        String fullName = MFilePathUtil.getFullPathname(fname);
        EditorViewContainer evc = getOpenDocument(fullName);

        if (evc == null) {
            status = 0;
        } else {
            if (FileUtils.fileExists(fullName)) {
                // Off the Swing thread the save is queued and reported as successful.
                if (SwingUtilities.isEventDispatchThread()) {
                    status = privateSaveDocument(evc);
                } else {
                    queueSynchronousEvent(new EditorSaveEvent(evc));
                    status = 1;
                }
            }
        }
        
        return status;
    }

    private class EditorSaveEvent
        extends SynchronousEvent
    {
        EditorViewContainer fEVC;
        
        public EditorSaveEvent(EditorViewContainer evc)
        {
            super();
            fEVC = evc;
        }

        void dispatchAction()
        {
            privateSaveDocument(fEVC);
        }
    }

    /**
     * Returns 1 when save reports success and 0 otherwise.
     */
    private int privateSaveDocument(EditorViewContainer evc)
    {
        int status = 0;
        if (evc.save()) {
            status = 1;
        }
        return status;
    }

    /**
     * Ask the editor to see if the document associated with the fileName is
     * dirty (has been modified but not saved).  Document does not have to be
     *  visible.
     */
    public boolean isDocumentDirty (String fname)
    {
        // False when the document is not open or its file no longer exists on disk.
        boolean isDirty = false;
        // if it is already open, then check to see if it is dirty
        String fullName = MFilePathUtil.getFullPathname(fname);
        EditorViewContainer evc = getOpenDocument(fullName);
        if (evc != null)
        {
            if (FileUtils.fileExists(fullName))
            {
                if (evc.isDirty())
                    isDirty = true;
            }
        }
        return isDirty;
    }
    
    /**
     * Bring the specified view to the foreground and highlight the specified
     * line while debugging.
     * If the file is not opened, it is opened when graphical debugging is enabled
     * or debug activation is requested.
     */
    public void openDocumentForDebug(String fname, int lineNo)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            privateOpenDocumentForDebug(fname, lineNo);
        } else {
            queueSynchronousEvent(new OpenDocumentForDebugEvent(fname, lineNo));
        }
    }

    private class OpenDocumentForDebugEvent
        extends SynchronousEvent
    {
        String fFilename;
        int fLineNo;

        public OpenDocumentForDebugEvent(String filename, int lineNo)
        {
            super();
            fFilename = filename;
            fLineNo = lineNo;
        }

        void dispatchAction()
        {
            privateOpenDocumentForDebug(fFilename, fLineNo);
        }
    }

    private void privateOpenDocumentForDebug(String fname, int lineNo) { 
        
        if (MatlabDebugServices.isMatlabKeyboardMode()) {
            return;
        }
        Component previouslySelectedClient = EditorApplication.getParentDesktop().getSelected();

        boolean bringDebuggerToFront = false;
        if (MatlabDebugServices.isGraphicalDebuggingEnabled() &&
                previouslySelectedClient instanceof DTClientBase) {
            Object value =
                ((DTClientBase)previouslySelectedClient).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
            if (value != null && ((Boolean)value).booleanValue() == true) {
                bringDebuggerToFront = true;
            }
        }

        // Read and reset the first-breakpoint-in-debug-mode flag
        boolean firstBPInDebugMode = sFirstBPInDebugMode;
        sFirstBPInDebugMode = false;

        if (isDocumentOpened(fname)) {
            // if it is already opened just bring it to the foreground
            String fullName = MFilePathUtil.getFullPathname(fname);
            EditorViewContainer evc = getOpenDocument(fullName);
            if (evc != null) {
                boolean minimized = false;
                DTFrame parentFrame = EditorApplication.getParentDesktop().getContainingFrame(evc);
                // With graphical debugging on, a minimized frame is restored by showClient, and
                // all other front-to-back handling below is skipped.
                if (parentFrame != null && parentFrame.isMinimized()
                        && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                    minimized = true;
                    EditorApplication.getParentDesktop().showClient(evc, null, true);
                }

                if (!minimized) {
                    if (bringDebuggerToFront) {
                        if (parentFrame != null) {
                            parentFrame.toFront();
                        }
                        EditorApplication.getParentDesktop().showClient(evc, null, true);
                    } else if (firstBPInDebugMode && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                        DTFrame previousFrame =  EditorApplication.getParentDesktop().getContainingFrame(previouslySelectedClient);
                        if (previousFrame != parentFrame) {
                            if (parentFrame != null) {
                                parentFrame.toFront();
                            }
                            EditorApplication.getParentDesktop().showClient(evc, null, true);
                        } else {
                            EditorApplication.getParentDesktop().toFront(evc);
                        }
                    } else if (previouslySelectedClient instanceof EditorViewContainer) {
                        // If both editors are docked, bring the document to the front of its
                        // group; otherwise show it.
                        EditorViewContainer currentClient = (EditorViewContainer)previouslySelectedClient;
                        if (EditorApplication.getParentDesktop().isClientDocked(currentClient) &&
                            EditorApplication.getParentDesktop().isClientDocked(evc)) {
                            EditorApplication.getParentDesktop().toFrontOfGroup(evc);
                        } else {
                            EditorApplication.getParentDesktop().showClient(evc, null, true);
                        }
                    } else {
                        // The previously selected client is not an editor
                        EditorApplication.getParentDesktop().toFrontOfGroup(evc);
                    }
                }
                evc.showLine(lineNo);
            }
        } else {
            if (MatlabDebugServices.isGraphicalDebuggingEnabled() || 
                    EditorApplication.sDebugActivate/*bring to front flag*/) {
                // This method already runs on the Swing thread, so openDocumentToLine opens the
                // file directly and the getOpenDocument lookup below sees the new editor. The file
                // opens without focus and without highlighting.
                this.openDocumentToLine(fname, lineNo, false/*do not give focus*/, false);
                EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(fname));
                boolean minimized = false;
                DTFrame parentFrame = EditorApplication.getParentDesktop().getContainingFrame(evc);
                if (parentFrame != null && parentFrame.isMinimized()) {
                    minimized = true;
                    EditorApplication.getParentDesktop().showClient(evc, null, true);
                }
                if (!minimized) {
                    if (!bringDebuggerToFront) {
                        if (previouslySelectedClient != null && 
                                !(previouslySelectedClient instanceof EditorViewContainer)) {
                            DTFrame previousFrame = EditorApplication.getParentDesktop().getContainingFrame(previouslySelectedClient);
                            // Selection is handed back to the previously selected non-editor
                            // client only when it shares the editor's frame. invokeLater makes
                            // this run after the editor's own selection has been processed.
                            if (previousFrame == parentFrame) {
                                // Give the selection back to the previously selected client
                                final Component current = previouslySelectedClient;
                                javax.swing.SwingUtilities.invokeLater(new Runnable () {
                                    public void run() {
                                        EditorApplication.getParentDesktop().setClientSelected(current, true);
                                        }
                                    }
                                );
                            }
                        }
                    } 
                }
            }
        }
    }
    
    static String getIconName() {
        String iconName;
        if (PlatformInfo.isWindows()) {
            iconName = "/com/mathworks/mwswing/resources/editor32.gif";
        } else {
            iconName = "/com/mathworks/mwswing/resources/editor48.gif";
        }
        return iconName;
    }

    static String getSmallIconName() {
        return "/com/mathworks/mwswing/resources/editor16.gif";
    }
    
    /**
     * Matches on the long name, ignoring case on Windows. A null name never matches. This method
     * shares the class lock with addDocument, removeDocument and saveAll.
     */
    private static synchronized EditorViewContainer getOpenDocument(String fullPathName) {
        if (fullPathName == null) {
            return null;
        }
        boolean isEqual;
        int nDocs = sDocuments.size();
        for (int i = 0; i < nDocs; i++) {
            String existingName = ((EditorViewContainer)sDocuments.elementAt(i)).getLongName();
            if (PlatformInfo.isWindows()) {
                isEqual = fullPathName.equalsIgnoreCase(existingName);
            } else {
                isEqual = fullPathName.equals(existingName);
            }
            if (isEqual) {
                return (EditorViewContainer)sDocuments.elementAt(i);
            }
        }
        return null;
    }
    
    static DTClientListener getDTClientListener() {
        return sListener;
    }
    
    private static void addDocumentToDesktop(EditorViewContainer evc) {
        // Registers sListener so desktop events for this client reach the editor.
        EditorApplication.getParentDesktop().addClient(evc, evc.getTitle(), true, null,
                                                       true, getDTClientListener());
    }

    /**
     * Autosave is told only on the change from zero to one open document.
     */
    static synchronized void addDocument(EditorViewContainer evc) {
        sDocuments.addElement(evc);
        if (sDocuments.size() == 1) {
            EditorAutoSave.firstDocumentOpened();
        }
    }
    
    /**
     * Autosave is told whether this was the last document. The last-active reference is cleared so
     * that it never points to a closed editor; evc must be non-null.
     */
    static synchronized void removeDocument(EditorViewContainer evc) {
        sDocuments.removeElement(evc);
        EditorAutoSave.documentClosed(evc, sDocuments.size() == 0);
        //If the last active EVC is closed, reset the variable
        if (evc.equals(sLastActiveEVC)) {
            sLastActiveEVC = null;
        }
    }

    private static boolean isDocumentOpened(String fname) {
        if (fname == null) {
            return false;
        }
        EditorViewContainer doc = getOpenDocument(MFilePathUtil.getFullPathname(fname));
        return (doc != null);
    }
    
    /**
     * Returns a shallow snapshot, so callers can iterate while documents are added or removed.
     */
    static Vector getOpenDocuments() {
        return (Vector)sDocuments.clone();
    }

    public static int getNumOpenDocuments() {
        return sDocuments.size();
    }

    public static String[] getOpenDocumentNames() {
        Vector documents = getOpenDocuments();
        String[] names = new String[documents.size()];
        for (int i = 0; i < documents.size(); i++) {
            EditorViewContainer evc = (EditorViewContainer)documents.elementAt(i);
            names[i] = evc.getLongName();
        }
        return names;
    }

    /**
     * Add a FileListener.
     */
    public static void addFileListener(com.mathworks.services.FileListener fl,
                                       String fileName)
    {
        if (fl == null) {
            return;
        }
        // Created lazily; methods that read the list treat null as having no listeners.
        if (sFileListeners == null) {
            sFileListeners = new Vector(10);
        }
        // A null or empty name registers the listener for every editor. It is attached to all open
        // editors now, and startPendingFileListeners attaches it to editors created later.
        if (fileName == null || fileName.length() == 0) {
            // Apply to all editors
            FileListenerInfo fi = new FileListenerInfo(null, fl);
            sFileListeners.addElement(fi);

            Vector docs = getOpenDocuments();
            for (int i = 0; i < docs.size(); i++) {
                EditorViewContainer evc = (EditorViewContainer)docs.elementAt(i);
                evc.addFileListener(fl);
            }
        } else {
            // The entry is recorded even when the file is not open, so the listener attaches once
            // the file opens. It attaches only to the first matching editor.
            FileListenerInfo fi = new FileListenerInfo(fileName, fl);
            sFileListeners.addElement(fi);

            Vector docs = getOpenDocuments();
            for (int i = 0; i < docs.size(); i++) {
                EditorViewContainer evc = (EditorViewContainer)docs.elementAt(i);
                String longName = evc.getLongName();
                if (isSameFilename(longName, fileName)) {
                    fi.setEVC(evc);
                    evc.addFileListener(fl);
                    return; // Each file should only be open once
                }
            }
        }
    }


    /**
     * Remove a FileListener.
     */
    public static void removeFileListener(com.mathworks.services.FileListener fl,
                                          String fileName)
    {
        if (sFileListeners == null || fl == null) {
            return;
        }

        FileListenerInfo fi;
        Vector docs;

        // The loop will go backwards since we will be deleting items
        for (int i = sFileListeners.size()-1; i >= 0; i--) {
            fi = (FileListenerInfo)sFileListeners.elementAt(i);
            FileListener l = fi.getFileListener();
            if (l == fl) {
                // isSameFilename is false when either name is null, so entries for all files fall
                // through to the next branch. Such an entry for this listener is removed whatever
                // fileName was passed.
                if (isSameFilename(fi.getFilename(), fileName)) {
                    //Remove Listener
                    EditorViewContainer evc = fi.getEVC();
                    if (evc != null) {
                        evc.removeFileListener(fl);
                    }
                    sFileListeners.removeElementAt(i);
                    return;
                } else if (fi.getFilename() == null) {
                    // This is a listener that applies to all files
                    // Be sure to remove the listener from all open files
                    docs = getOpenDocuments();
                    for (int j = 0; j < docs.size(); j++) {
                        EditorViewContainer evc = (EditorViewContainer)docs.elementAt(j);
                        evc.removeFileListener(fl);
                    }
                    sFileListeners.removeElementAt(i);
                    return;
                }
            }
        }
    }


    /**
     * Detach the FileListeners from an EVC that is being closed.
     */
    static void fileCloseEvent(EditorViewContainer evc) {
        if (evc == null || sFileListeners == null) {
            return;
        }

        FileListenerInfo fi;
        // Entries for all files stay registered so they attach to editors opened later. Entries
        // for one file are unbound but kept, so reopening that file binds them again.
        for (int i = 0; i < sFileListeners.size(); i++) {
            fi = (FileListenerInfo)sFileListeners.elementAt(i);
            if (fi.getFilename() == null) {
                // Listeners that apply to all filenames will stay in the list
                // We must remove the file listener from this EVC
                // BUT, don't clear the evc from the fi
                evc.removeFileListener(fi.getFileListener());
            } else if (fi.getEVC() == evc) {
                evc.removeFileListener(fi.getFileListener());
                fi.setEVC(null);
            }
        }
    }

    /** 
     * Compare two filenames to see if they represent the same file.
     * On Windows this is case insensitive.
     */
    private static boolean isSameFilename(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        a = MFilePathUtil.getFullPathname(a);
        b = MFilePathUtil.getFullPathname(b);
        if (PlatformInfo.isWindows()) {
            return a.equalsIgnoreCase(b);
        } else {
            return a.equals(b);
        }
    }

    /**
     * After restoring the desktop from a session file, FileListeners
     * that were added before desktop restore will not be attached
     * since the EditorViewContainers were not available.
     * Call this fn when restoring the desktop to add the FileListeners.
     */
    static void startFileListenerForDesktopRestore(EditorViewContainer evc) {
        if (sFileListeners == null) {
            return;
        }
        startPendingFileListeners(evc);
    }

    /**
     * Add the FileListeners for this EVC.
     * If an EVC is created or the desktop is restored, the FileListeners are not automatically
     * attached to the files.
     * If a FileEvent is sent, then the FileListener has been attached.
     */
    private static void startPendingFileListeners(EditorViewContainer evc) {
        // fileOpenEvent is sent only when at least one listener was attached to this editor.
        if (sFileListeners == null) {
            return;
        }
        boolean foundFile = false;
        FileListenerInfo fi;
        for (int i = 0; i < sFileListeners.size(); i++) {
            fi = (FileListenerInfo)sFileListeners.elementAt(i);
            String fileName = fi.getFilename();

            // Check to see if we need to add a FileListener
            if (fileName == null) {
                // Always add a FileListener for all files
                evc.addFileListener(fi.getFileListener());
                foundFile = true;
            } else {
                if (isSameFilename(fileName, evc.getLongName())) {
                    // This is the file we seek
                    fi.setEVC(evc);
                    evc.addFileListener(fi.getFileListener());
                    foundFile = true;
                }
            }
        }
        if (foundFile) {
            // Send a fileOpenEvent to ready the file
            evc.fileOpenEvent();
        }
    }

    static void enableSaveAll() {
        boolean enabled = false;
        EditorViewContainer evc;
        Vector docs = getOpenDocuments();
        for (int i = 0; i < docs.size(); i++) {
            evc = (EditorViewContainer)docs.elementAt(i);
            if (evc.isDirty()) {
                enabled = true;
                break;
            }
        }
        ActionManager.enableSaveAll(enabled);
    }

    /**
     * The dialog parent is the last active document, otherwise the editor group. The start
     * directory is that document's folder, otherwise the MATLAB working directory when embedded,
     * otherwise the chooser default. For example, a long name of "/work/a/f.m" gives "/work/a".
     */
    private void openADocument()
    {
        java.awt.Component owner = null;
        EditorViewContainer lastActive = getLastActiveDocument();
        if (lastActive != null) {
            owner = lastActive;
        }
        if (owner == null) {
            owner = DialogFactory.getEditorGroupComponent();
        }
        
        //Get the current working directory
        String currentDir = null;
        
        if (!EditorApplication.isStandalone()) {
            currentDir = MatlabPath.getCWD();
        }

        //If a lastActive EVC was found
        if (lastActive != null) {
            //Get its directory & use that as the initial directory
            String docPath = lastActive.getLongName();
            //Find the last file separator
            int index = docPath.lastIndexOf(System.getProperty("file.separator"));
            //If a separator was found
            if (index != -1) {
                //Strip off the path element
                currentDir = docPath.substring(0, index);
            }
        }

        MJFileChooserPerPlatform fileDialog;

        if (currentDir != null) {
            fileDialog = new MJFileChooserPerPlatform(currentDir);
        } else {
            fileDialog = new MJFileChooserPerPlatform();
        }
        fileDialog.setDialogTitle(EditorApplication.intlString("title.OpenFile"));
        fileDialog.setMultiSelectionEnabled(true);
        fileDialog.setFileMustExist(true);

        fileDialog.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        fileDialog.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
        fileDialog.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
        fileDialog.addChoosableFileFilter(FileExtensionFilter.getStateflowFilter());
        fileDialog.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());

        // Each extension group gets a filter only when its option list is non-empty.
        String[] fileExts = EditorOptions.getFileExtensions("c-");
        if (fileExts.length > 0) {
            fileDialog.addChoosableFileFilter(new FileExtensionFilter("C/C++", fileExts, true));
        }
        fileExts = EditorOptions.getFileExtensions("html-");
        if (fileExts.length > 0) { 
            fileDialog.addChoosableFileFilter(new FileExtensionFilter("HTML", fileExts, true));
        }
        fileExts = EditorOptions.getFileExtensions("java-");
        if ( fileExts.length > 0 ) {
            fileDialog.addChoosableFileFilter(new FileExtensionFilter("Java", fileExts, true));
        }

        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MJFileChooserPerPlatform cfc = (MJFileChooserPerPlatform)e.getSource();
                // Open the chosen files once the dialog is approved
                if (cfc.getState() == 0) {
                    File[] targetFiles = cfc.getSelectedFiles();
                    for (int i = 0; i != targetFiles.length; i++) {
                        // getName drops the directory; the mapped name is joined with the
                        // chooser's current directory. Null or empty mapped names are skipped.
                        String fullPath = targetFiles[i].getName();
                        fullPath = MFilePathUtil.mapPFileToMFile(fullPath);
                        if (fullPath == null || fullPath.length() == 0) {
                            //If it's a directory or bad filename, don't open it
                            continue;
                        }
                        File targetFile = new File(cfc.getCurrentDirectory(), fullPath);
                        final String pathName = targetFile.getAbsolutePath();
                        // Each open is deferred with invokeLater so it runs after the chooser
                        // callback returns.
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                myOpenDocument(FileUtils.toJavaPath(pathName));
                            }
                        });
                    }
                }
            }
        };
        fileDialog.showOpenDialog(owner, listener);
    }

    /**
     * Always returns 1, even when a prompt stops some editor from closing.
     */
    public int closeAll()
    {
        EditorApplication.getParentDesktop().closeGroup(EditorGroup.getInstance().getTitle());
        return 1;
    }

    /**
     * Takes a snapshot of the open documents under the class lock and saves them later, one at a
     * time, on the Swing thread. Documents opened after this call are not part of this save.
     */
    private static synchronized void saveAll()
    {
        if (sDocuments.size() > 0) {
            SwingUtilities.invokeLater(new SaveAsRunnable((Vector)sDocuments.clone()));
        }
    }

    private static class SaveAsRunnable
        implements Runnable
    {
        Vector fEditors;

        public SaveAsRunnable(Vector editors)
        {
            fEditors = editors;
        }

        /**
         * Each run handles one editor. It takes the head of the snapshot; a clean editor just
         * reschedules this runnable, and a dirty one is saved with this runnable as both
         * continuations. The next save therefore starts only after the current one ends, whether
         * it succeeds or fails. The chain stops when the snapshot is empty.
         */
        public void run()
        {
            if (fEditors.size() > 0) {
                final EditorViewContainer evc = (EditorViewContainer)fEditors.remove(0);
                if (evc.isDirty()) {
                    // save asynchronously, then continue with the rest of the saves.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            evc.saveAsync(SaveAsRunnable.this, SaveAsRunnable.this);
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(this);
                }
            }
        }
    }

    /**
     * Null is ignored, so the last-active reference is cleared only by removeDocument.
     */
    static void setLastActiveDocument(EditorViewContainer evc)
    {
        if (evc != null) {
            sLastActiveEVC = evc;
        }
    }

    static EditorViewContainer getLastActiveDocument()
    {
        return sLastActiveEVC;
    }

    /**
     * fname is looked up as given, without getFullPathname. When it is not open, the frame of the
     * first open document is used, then the desktop main frame, then null.
     */
    public Frame getFrame(String fname)
    {
        if (fname == null)
            return null;

        DTFrame frame = null;
        EditorViewContainer evc = getOpenDocument(fname);
        if (evc == null) {
            // If the document is not open, then get the
            // first open document and get the frame of that document
            int nDocs = getNumOpenDocuments();
            if (nDocs > 0) {
                Vector docs = getOpenDocuments();
                evc = (EditorViewContainer)docs.elementAt(0);
            } else {
                if (EditorApplication.getParentDesktop().hasMainFrame()) {
                    return EditorApplication.getParentDesktop().getMainFrame();
                } else {
                    return null;
                }
            }
        }

            frame = EditorApplication.getParentDesktop().getContainingFrame(evc); 
        if (frame == null) {
            frame = EditorApplication.getParentDesktop().getMainFrame();
        }
        return frame;
    }

    /**
     * Returns null rather than an empty array when no document has been active.
     */
    public String[] getSelectedFiles()
    {
        EditorViewContainer evc = getLastActiveDocument();
        String[] names = null;
        if (evc != null) {
            names = new String[1];
            names[0] = MFilePathUtil.getFullPathname(evc.getLongName());
        }
        return names;
    }

    // SccFileProvider interface
    public void reload(String name)
    {
        reloadDocument(name, false);
    }

    /**
     * Off the Swing thread, saveDocument reports 1 as soon as the save is queued, so true there
     * means queued rather than saved.
     */
    public boolean save(String name)
    {
        int val = saveDocument(name, false);
        if (val == 1) { // success
            return true;
        } else { // fail
            return false;
        }
    }

    /**
     * Only the most recently added SCC listener receives selection and untitled-buffer events.
     * Every added listener is registered for file events on all editors.
     */
    public void addSccFileListener(SccFileListener l)
    {
        addFileListener(l, null);
        sSccFileListener = l;
    }

    public void removeSccFileListener(SccFileListener l)
    {
        removeFileListener(l, null);
        if (sSccFileListener == l)
            sSccFileListener = null;
    }

    public void sccStatusChange(String fname, int status)
    {
    }

    void fileSelectionChanged()
    {
        if (sSccFileListener != null) {
            FileEvent evt = new FileEvent(this, 7);
            sSccFileListener.fileSelectionChanged(evt);
        }
    }

    void untitledBufferClosed(String bufferName)
    {
        if (sSccFileListener != null) {
            FileEvent evt = new FileEvent(this, 8, bufferName);
            sSccFileListener.untitledBufferClosed(evt);
        }
    }

    void appendText(String fname, String buffer)
    {
        // only documents that are already open get the text
        String fullName = MFilePathUtil.getFullPathname(fname);
        EditorViewContainer evc = getOpenDocument(fullName);
        if (evc == null) {
            return;
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                privateAppendText(evc, buffer);
            } else {
                queueSynchronousEvent(new EditorAppendTextEvent(evc, buffer));
            }
        }
    }

    private void privateAppendText(EditorViewContainer evc, String buffer) {
        evc.appendText(buffer);
    }

    private class EditorAppendTextEvent
        extends SynchronousEvent
    {
        EditorViewContainer fEVC;
        String fText;
        
        public EditorAppendTextEvent(EditorViewContainer evc, String text)
        {
            super();
            fEVC = evc;
            fText = text;
        }
        
        void dispatchAction()
        {
            privateAppendText(fEVC, fText);
        }
    }
    

    String getDocumentText(String docName) {
        EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(docName));
        if (evc == null) {
            return null;
        } else {
            return evc.getDocumentText();
        }
    }

    private class NewDocumentEvent
        extends SynchronousEvent
    {
        String fContents;
        
        public NewDocumentEvent(String contents)
        {
            super();
            fContents = contents;
        }
        
        void dispatchAction()
        {
            setupBuffer(fContents);
        }
    }
    

    /**
     * Maximum characters of a path shown in dialogs.
     */
    private static final int TRUNCATE_LENGTH = 48;

    //
    // Listens to desktop client events of the editor windows
    //
    private static DTClientListener sListener = new DTClientAdapter() {
        public void clientActivating(DTClientEvent event) {
        }
        
        public void clientActivated(DTClientEvent event) {
            ((EditorViewContainer)(event.getClient())).setActive();
        }
        
        public void clientDocked(DTClientEvent event) {
            ((EditorViewContainer)(event.getClient())).setIsDockedInDesktop(true);
        }
         
        public void clientUndocked(DTClientEvent event) {
            ((EditorViewContainer)(event.getClient())).setIsDockedInDesktop(false);
        }
        
        // DONT_REOPEN is always true for untitled buffers. For files it is the inverse of the
        // reopen-on-start option. When the editor is not ready to close, the close is deferred,
        // and promptToSave later runs approve or veto with the event's data.
        public void clientClosing(final DTClientEvent event) {
            // Mark whether the client should be reopened; if it is not ok to close,
            // defer the close and let the user decide whether to save.
            Boolean dontReopenVal = Boolean.TRUE;
            if (!((EditorViewContainer)event.getClient()).isBuffer()) {
                dontReopenVal = Boolean.valueOf( !(EditorOptions.isReopenFilesUponStart()) );
            }
            ((DTClientPropertyProvider)event.getClient()).putClientProperty(DTClientProperty.DONT_REOPEN,
                                                                             dontReopenVal);
            
            if (!((EditorViewContainer)event.getClient()).okToClose()) {
                ((EditorViewContainer)event.getClient()).deferClientClose();
                Runnable approve =
                    new Runnable() {
                        public void run() {
                            ((EditorViewContainer)event.getClient()).approveClientClose(event.getData());
                        }
                    };
                Runnable veto =
                    new Runnable() {
                        public void run() {
                            ((EditorViewContainer)event.getClient()).vetoClientClose(event.getData());
                        }
                    };
                ((EditorViewContainer)event.getClient()).promptToSave(approve, veto);
            }
        }
        
        // Editor cleanup runs only after the desktop has finished the close.
        public void clientClosed(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).closeWindow();
        }
    };
}
