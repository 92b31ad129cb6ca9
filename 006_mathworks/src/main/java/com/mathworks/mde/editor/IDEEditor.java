/*
 * Manages the editor's open documents as one process-wide object: it opens, creates, selects,
 * reloads, saves, closes and appends to EditorViewContainer windows, and finds each one by
 * comparing a full path with the long names in the static sDocuments list. Entry points that may
 * be called off the Swing event thread check the current thread. If they are not on it, they wrap
 * the work in a SynchronousEvent subclass and hand it to SynchronousInvokeUtility to run there.
 * Desktop client events from sListener drive activation, docking and the save-before-close prompt.
 * File listeners live in sFileListeners, each kept either for all documents or for one path, and
 * are attached to documents as they open and detached as they close.
 */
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the external-editor and source-control provider interfaces; nearly all document
 * bookkeeping is static, so the single instance mostly routes interface calls into the static
 * lists and helpers below.
 */
public class IDEEditor implements ExternalEditorInterface, SccFileProvider
{
    /**
     * FileListenerInfo entries pairing a listener with a path, or with null for all documents; it
     * stays null until the first addFileListener call, so every reader checks for null before
     * touching it.
     */
    private static Vector        sFileListeners = null;
    /**
     * Most recent listener passed to addSccFileListener; fileSelectionChanged and
     * untitledBufferClosed notify only this one, even though every registered listener stays
     * attached to documents.
     */
    private static SccFileListener sSccFileListener;

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static IDEEditor     sInstance = null;
    /**
     * Document last passed to setLastActiveDocument; removeDocument resets it to null when that
     * document is removed, so callers of getLastActiveDocument must handle null.
     */
    private static EditorViewContainer sLastActiveEVC = null;

    /**
     * Every open EditorViewContainer in the order addDocument received them; lookups and changes
     * take the class lock, and code that iterates without the lock works on the clone from
     * getOpenDocuments.
     */
    private static Vector        sDocuments = new Vector();

    private static ActionListener sDebugListener;
    /**
     * Set true when the debug-state listener sees debug mode begin and false when it ends;
     * privateOpenDocumentForDebug also clears it after one use, so only the first stop after
     * entering debug mode can use the stronger raise path.
     */
    private static boolean sFirstBPInDebugMode;

    //
    // There can be only one
    //
    private static final Object sCOK = new Object();
    /**
     * Synchronized so that two threads making the first call still build a single instance; only
     * this method holds the private key sCOK that the constructor demands.
     */
    static synchronized IDEEditor getInstance()
    {
        if(sInstance == null)
			sInstance = new IDEEditor(sCOK);
            
        return sInstance;
    }

    //
    // Called only once
    //
    private IDEEditor(Object cok)
    {
        // Any key other than sCOK is rejected with IllegalArgumentException, so code outside
        // getInstance cannot build a second instance through the private constructor.
        if(cok != sCOK)
            throw new IllegalArgumentException("IDEEditor is a non-public singleton.");

        //Register this object as an SccFileProvider
        MWSccManager.registerSccFileProvider(this);

        // One observer serves three menu actions; the argument is read as an Integer and compared
        // with the EditorAction ids, and an id that matches none of the three does nothing.
        Observer obs = new Observer()
            {
                public void update(Observable o, Object arg)
                {
					int action = ((Integer)arg).intValue();
					if(action == EditorAction.OPEN.getId())
						openADocument();
					else if(action == EditorAction.NEW.getId())
						newDocument((String)null);
					else if(action == EditorAction.SAVE_ALL.getId())
						saveAll();
                }
            };

        ActionManager.setOpenObserver(obs);
        ActionManager.setNewFileObserver(obs);
        ActionManager.setSaveAllObserver(obs);

        // Determine if the debugger is in debugging mode
        sFirstBPInDebugMode = false;
        // Listener that follows debugger state changes; together with the reset in
        // privateOpenDocumentForDebug it makes sFirstBPInDebugMode a one-shot flag per entry into
        // debug mode.
        sDebugListener  = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (EditorApplication.getInDebugMode())
                {
                    sFirstBPInDebugMode = true;
                }
                else
                {
                    sFirstBPInDebugMode = false;
                }
            }
        };
        EditorApplication.addDebugStateListener(sDebugListener);
    }

	/**
	 * Nothing to release here; the singleton and its static lists outlive this call.
	 */
	public void dispose()
	{
	}

	//
	// A method to close the desktop document for the editor
	//
	public void closeDocument(String fileName)
	{
        // The name is converted to a full path because getOpenDocument compares against each
        // document's long name; a file that is not open is ignored. Closing goes through the
        // desktop, so the clientClosing handler still runs and can ask to save.
        EditorViewContainer whichOne =   getOpenDocument(MFilePathUtil.getFullPathname(fileName));

        if (null != whichOne)
        {
    		EditorApplication.getParentDesktop().closeClient(whichOne);
        }
	}

    //
    // Close the last active document without showing the save changes dialog.
    //
    private void closeDocumentQE()
    {
        // Sets the no-prompt flag on the container before asking the desktop to close it, so the
        // flag is already in place when the close callbacks in sListener run; nothing happens when
        // no document is recorded as last active.
        EditorViewContainer evc = getLastActiveDocument();
        if (evc != null)
        {
            evc.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(evc);
        }
    }
    
    //
    // Close the given document without checking for unsaved changes
    //
    private void closeDocumentQE(String fileName)
    {
        // Same lookup as closeDocument, but the container is marked to close without a prompt
        // before the desktop close starts; unknown names are ignored.
        EditorViewContainer whichOne =   getOpenDocument(MFilePathUtil.getFullPathname(fileName));

        if (null != whichOne)
        {
            whichOne.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(whichOne);
        }
    }

	public void newDocument(String contents)
	{
		newDocument(contents, false);
	}

	/**
	 * On the event thread the untitled buffer is built at once; from any other thread the
	 * arguments are packed into a NewDocumentEvent and queued for the event thread.
	 */
	public void newDocument(String contents, boolean smartIndent)
	{
        if(SwingUtilities.isEventDispatchThread())
            setupBuffer(contents, smartIndent);
        else
            queueSynchronousEvent(new NewDocumentEvent(contents, smartIndent));
	}
    /**
     * Holds the newDocument arguments until dispatchAction runs setupBuffer with them on the event
     * thread.
     */
    private class NewDocumentEvent extends SynchronousEvent
    {
        String fContents;
        boolean fSmartIndent;
        public NewDocumentEvent(String contents, boolean smartIndent)
        {
            fContents = contents;
            fSmartIndent = smartIndent;
        }
        void dispatchAction()
        {
            setupBuffer(fContents, fSmartIndent);
        }
    }

    //
    // Open file
    //
	public void openDocument(String fileName)
	{
        // Same thread split as newDocument: run now on the event thread, otherwise queue an
        // EditorOpenEvent carrying the name.
        if(SwingUtilities.isEventDispatchThread())
            myOpenDocument(fileName);
        else
            queueSynchronousEvent(new EditorOpenEvent(fileName));
	}
    /**
     * Resolves the name to an absolute path, brings an already open document to the front instead
     * of loading it twice, opens an existing file, or asks whether to create a missing one.
     */
    private void myOpenDocument(String fileName)
    {
		String lFilename = getAbsoluteFilename(fileName);

        //
        // If the target file is already open, select it instead of reopening it
        //
		EditorViewContainer whichOne =   getOpenDocument(lFilename);

		if(null != whichOne)
		{
			EditorApplication.getParentDesktop().setClientSelected(whichOne, true);
		}
        else
        {
            // Covering potential OutOfMemoryError when creating an EditorViewContainer
            try
            {
                // For a missing file the user is asked first; only a yes answer creates the empty
                // file and opens it.
                if(!FileUtils.fileExists(lFilename))
                {
                    if(userWantsToOpenFile(lFilename))
                        createNewFile(lFilename);

                    // In standalone mode, if the user declined or creation failed and no document
                    // is open, the process exits with status 0.
                    if (EditorApplication.isStandalone())
                    {
                        if (getNumOpenDocuments() <= 0)
                        {
                            System.exit(0);
                        }
                    }
                }
                else
                {
                    setupDocument(lFilename);
                }
            }
            catch(OutOfMemoryError error)
            {
                // Out of memory while building the container: a message goes to standard output
                // and the VM is asked to collect garbage and run finalizers, and the editor keeps
                // running without the document.
                System.out.println(EditorApplication.intlString("msg.Notenoughmemorytoeditfile"));
                System.gc();
                System.runFinalization();
            }
        }
    }

    /**
     * Normalizes with MFilePathUtil and, when the result is still relative, resolves it against
     * the MATLAB working directory; e.g. "foo.m" with working directory /home/u/work becomes
     * /home/u/work/foo.m via getCanonicalPath, or via getAbsolutePath if canonicalizing throws
     * IOException.
     */
    private static String getAbsoluteFilename(String filename)
    {
        filename = MFilePathUtil.getFullPathname(filename);
        // create a File in order to easily tell if pathname is absolute
        File file = new File(filename);
        if(!file.isAbsolute())
        {
            // expand to absolute path based on mlab cwd
            File absoluteFile = new File(getWorkingDirectory(), filename);
            try
            {
                filename = absoluteFile.getCanonicalPath();
            }
            catch(IOException ioe)
            {
                Log.logException(ioe);
                filename = absoluteFile.getAbsolutePath();
            }
        }
        // should be absolute by now:
        assert new File(filename).isAbsolute();
        return filename;
    }

    /**
     * An empty working directory becomes null because File(String parent, String child) with an
     * empty parent resolves the child against a system-dependent default directory rather than the
     * current one.
     */
    private static String getWorkingDirectory()
    {
        String dir = MatlabPath.getCWD();
        if("".equals(dir))
            dir = null;
        return dir;
    }

    static void queueSynchronousEvent(IDEEditor.SynchronousEvent event)
	{
		SynchronousInvokeUtility.queueSynchronousEvent(event);
	}
	/**
	 * Base of the queued actions: SynchronousInvokeUtility calls executeOnSwingThread, which
	 * forwards to the subclass's dispatchAction, so each subclass only stores its arguments and
	 * calls one private method.
	 */
	abstract static class SynchronousEvent extends SynchronousInvokeUtility.SynchronousEvent
	{
		public void executeOnSwingThread()
		{
			dispatchAction();
		}

		abstract void dispatchAction();
	}

	/**
	 * Carries the file name of openDocument to the event thread and calls myOpenDocument with it.
	 */
	private class EditorOpenEvent extends SynchronousEvent
	{
        String fFilename;
        public EditorOpenEvent(String fileName)
        {
            fFilename = new String(fileName);
        }
        void dispatchAction()
        {
            myOpenDocument(fFilename);
        }
	}

    /**
     * Asks whether to create a missing file. It picks a dialog parent in order: the frame of the
     * desktop's selected client (skipped in standalone mode), then the editor group component,
     * then a temporary MJDialogParent that is disposed after the dialog.
     */
    private boolean userWantsToOpenFile(String filename)
    {
        boolean retval = false;
        // first find a component:
        boolean bmjParentMine = false;
        MJDialogParent mjParent = null;
        Component parent = null;
            if (!EditorApplication.isStandalone())
            {
                parent = EditorApplication.getParentDesktop().getSelected();
                if (parent != null)
                    parent = MJFrame.getFrame(parent);
            }

            if (parent == null)
            {
                parent = DialogFactory.getEditorGroupComponent();
            }

            if (parent == null)
            {
                mjParent = new MJDialogParent();
                parent = mjParent;
                bmjParentMine = true;
            }

        // The path is cut to TRUNCATE_LENGTH (48) characters for display. Yes stores named-buffer
        // option 1 and returns true, no stores 2 and returns false, and any other answer, such as
        // closing the dialog, returns false and leaves the option unchanged.
        int result = DialogFactory.showEmptyBuffer(parent, FileUtils.truncatePathname(filename, TRUNCATE_LENGTH));

        if(result == JOptionPane.YES_OPTION)
        {
            EditorOptions.setNamedBufferOption(1);
            retval = true;
        }
        else if(result == JOptionPane.NO_OPTION)
        {
            EditorOptions.setNamedBufferOption(2);
            retval = false;
        }

        if(bmjParentMine)
            mjParent.dispose();
        return retval;
    }

    /**
     * Records the file in the recently used list before creating the container, so the entry is
     * added even when loading then fails and null is returned.
     */
    private EditorViewContainer setupDocument(String filename)
    {
        // add to EditorMRUFiles
        EditorMRUFiles.addItem(filename);

        return createEditorViewContainer(null, filename);
    }
    /**
     * Builds an untitled container holding contents, then runs smart indent on the whole buffer
     * when asked.
     */
    private void setupBuffer(String contents, boolean smartIndent)
    {
        EditorViewContainer container =  createEditorViewContainer(contents, null);
        if(smartIndent)
            container.smartIndentFile();
    }

    /**
     * File.createNewFile returns false when the file already exists, which becomes the generic
     * message; any exception supplies its own message. On error a dialog is shown, and a yes
     * answer opens an untitled buffer instead.
     */
    private void createNewFile(String filename)
    {
        String errorMessage = null;
        File fileObject = new File(filename);
        try
        {
            if(!fileObject.createNewFile())
                errorMessage = EditorApplication.intlString("msg.GenericCannotCreateFile");
        }
        catch(Exception e)
        {
            errorMessage = e.getLocalizedMessage();
        }

        if(null != errorMessage)
        {
            int action = DialogFactory.showCannotCreateNewFile(DialogFactory.getEditorGroupComponent(), MessageFormat.format(EditorApplication.intlString("error.CannotCreateFileInDir"), new Object[] {FileUtils.truncatePathname(filename, TRUNCATE_LENGTH), errorMessage}));
            if(action == JOptionPane.YES_OPTION)
                newDocument(null);
        }
        else
        {
            // On success the new empty file is opened through setupDocument, which also adds it to
            // the recently used list.
            setupDocument(MFilePathUtil.getFullPathname(fileObject.getAbsolutePath()));
        }
    }

    //
    // Utility method to create a new EditorViewContainer object, reading in the given file
    //
	private EditorViewContainer createEditorViewContainer(String contents, String filename)
	{
		// A non-empty filename loads that file; null or empty makes an untitled container. Every
		// load failure is printed and leaves container null, which skips desktop registration and
		// is returned to the caller as null.
		EditorViewContainer container = null;
        try
        {
            if(null != filename && filename.length() > 0)
                container = new EditorViewContainer(filename);
            else
                container = new EditorViewContainer();
        }
        catch(IOException e)
        {
            System.out.println(EditorApplication.intlString("msg.LoadError") + e.getLocalizedMessage());
        }
        catch(OutOfMemoryError error)
        {
            System.out.println(EditorApplication.intlString("msg.Notenoughmemorytoreadfile") + error.getLocalizedMessage());
            System.gc();
            System.runFinalization();
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        try
        {
            if (null != container)
            {
                // The container joins the desktop first; after that, contents are set only for
                // untitled buffers, and listeners registered earlier (all-document ones and ones
                // waiting for this path) are attached.
                addDocumentToDesktop(container);
                if((null == filename || filename.length() == 0) && null != contents)
                    container.setContents(contents);
                startPendingFileListeners(container);
            }
        }
        catch (Exception e)
        {
            System.out.println("Error in addDocumentToDesktop");
            e.printStackTrace();
        }

	    return container;
	}

	/**
	 * Variant with line highlighting; it passes column 0 and tab size 0, which
	 * privateOpenDocumentToLine turns into column index 0.
	 */
	public void openDocumentToLine(String fileName, int rowNo, boolean toFront, boolean highlight)
	{
        if(SwingUtilities.isEventDispatchThread())
            privateOpenDocumentToLine(fileName, rowNo, toFront, 0, 0, highlight);
        else
            queueSynchronousEvent(new OpenDocumentToLineEvent(fileName, rowNo, toFront, 0, 0, highlight));
	}
	/**
	 * Variant that positions at a column with a tab size and never highlights the line.
	 */
	public void openDocumentToLine(String fileName, int rowNo, boolean toFront, int colNo, int tabSize)
	{
        if(SwingUtilities.isEventDispatchThread())
            privateOpenDocumentToLine(fileName, rowNo, toFront, colNo, tabSize, false);
        else
            queueSynchronousEvent(new OpenDocumentToLineEvent(fileName, rowNo, toFront, colNo, tabSize, false));
	}
    /**
     * Unlike openDocument, this path never offers to create a file: a name that is neither open
     * nor on disk does nothing. An open document is raised only when toFront is set, and the
     * column goes from 1-based to 0-based, so 5 becomes 4 and 0 or a negative becomes 0.
     */
    private void privateOpenDocumentToLine(String fileName, int rowNo, boolean toFront, int colNo, int tabSize, boolean highlight)
    {
        String filenameIn = MFilePathUtil.getFullPathname(fileName);
		EditorViewContainer whichOne =   getOpenDocument(filenameIn);

        if(null != whichOne)
        {
            if(toFront)
                EditorApplication.getParentDesktop().setClientSelected(whichOne, true);
        }
        else if(FileUtils.fileExists(filenameIn))
            whichOne = setupDocument(filenameIn);

        // convert the 1-based input column to a 0-based index
        colNo = colNo >= 1 ? colNo - 1 : 0;

        if(null != whichOne)
            whichOne.showLine(rowNo, colNo, tabSize, highlight);
    }
    /**
     * Holds every argument of both openDocumentToLine forms so the queued call matches the direct
     * one.
     */
    private class OpenDocumentToLineEvent extends SynchronousEvent
	{
        String fFilename;
        int fLineNo;
        boolean fBringToFront;
        int fColNo;
        int fTabSize;
        boolean fHighlightLine;
        public OpenDocumentToLineEvent(String filename, int lineNo, boolean bringToFront, int colNo, int tabSize, boolean highlight)
        {
            fFilename = new String(filename);
            fLineNo = lineNo;
            fBringToFront = bringToFront;
            fColNo = colNo;
            fTabSize = tabSize;
            fHighlightLine = highlight;
        }
        void dispatchAction()
        {
            privateOpenDocumentToLine(fFilename, fLineNo, fBringToFront, fColNo, fTabSize, fHighlightLine);
        }
	}

	public void openDocumentToFunction(String fileName, String functionName, String commentLine)
	{
        if(SwingUtilities.isEventDispatchThread())
            privateOpenDocumentToFunction(fileName, functionName, commentLine);
        else
            queueSynchronousEvent(new OpenDocumentToFunctionEvent(fileName, functionName, commentLine));
	}
	/**
	 * An open document is selected and then scrolled to the function; an existing file is opened
	 * first; a missing file is ignored.
	 */
	private void privateOpenDocumentToFunction(String fileName, String functionName, String commentLine)
	{
        String filenameIn = MFilePathUtil.getFullPathname(fileName);
		EditorViewContainer whichOne =   getOpenDocument(filenameIn);

        if(null != whichOne)
        {
			EditorApplication.getParentDesktop().setClientSelected(whichOne, true);
            whichOne.showFunction(functionName, commentLine);
        }
        else if(FileUtils.fileExists(filenameIn))
        {
            whichOne = setupDocument(filenameIn);

            // setupDocument returns null if the document could not be created
            if(null != whichOne)
            	whichOne.showFunction(functionName, commentLine);
        }
	}

	private class OpenDocumentToFunctionEvent extends SynchronousEvent
	{
        String fFilename;
        String fFunctionName;
        String fCommentLine;
        public OpenDocumentToFunctionEvent(String filename, String functionName, String commentLine)
        {
            fFilename = filename;
            fFunctionName = functionName;
            fCommentLine = commentLine;
        }
        void dispatchAction()
        {
            privateOpenDocumentToFunction(fFilename, fFunctionName, fCommentLine);
        }
	}

	/**
	 * Returns 1 whenever the file is open, even if it is no longer on disk and nothing is
	 * reloaded, and 0 when it is not open. This runs on the calling thread without a queued event.
	 */
	public int reloadDocument(String fileName, boolean toClosePopup)
	{
        int retval = 1;
        String filenameIn = MFilePathUtil.getFullPathname(fileName);
        EditorViewContainer whichOne =   getOpenDocument(filenameIn);

        if(null == whichOne)
            retval = 0;
        else
        {
            if(FileUtils.fileExists(filenameIn))
                whichOne.reloadFile(toClosePopup);
        }

        return retval;
	}

	/**
	 * Returns 0 when the document is not open or its file is missing. On the event thread the save
	 * result is returned; from any other thread the save is queued and 1 is returned without its
	 * result.
	 */
	public int saveDocument(String fileName, boolean toCloseSaveasPopup)
	{
        String filenameIn = MFilePathUtil.getFullPathname(fileName);
        EditorViewContainer whichOne =   getOpenDocument(filenameIn);

        if(null == whichOne)
            return 0;

        if(!FileUtils.fileExists(filenameIn))
            return 0;

        if(SwingUtilities.isEventDispatchThread())
            return privateSaveDocument(whichOne);
        else
            queueSynchronousEvent(new EditorSaveEvent(whichOne));
        return 1;
	}
    /**
     * Maps the boolean from save to the 1 or 0 convention used by the public methods.
     */
    private int privateSaveDocument(EditorViewContainer whichOne)
    {
        boolean isSaveResult = false;
        int retval = 0;

        isSaveResult = whichOne.save();

        if(isSaveResult)
            retval = 1;
        else
            retval = 0;

        return retval;
    }
    /**
     * Holds the container found by saveDocument; the queued save discards the result of
     * privateSaveDocument.
     */
    private class EditorSaveEvent extends SynchronousEvent
    {
        EditorViewContainer fEVC;
        public EditorSaveEvent(EditorViewContainer evc)
        {
            fEVC = evc;
        }
        void dispatchAction()
        {
            privateSaveDocument(fEVC);
        }
    }

	/**
	 * True only when the document is open, its file still exists on disk and the container reports
	 * unsaved changes.
	 */
	public boolean isDocumentDirty(String fileName)
	{
        boolean retval = false;
        String filenameIn = MFilePathUtil.getFullPathname(fileName);
		EditorViewContainer whichOne =   getOpenDocument(filenameIn);

        if(null != whichOne && FileUtils.fileExists(filenameIn))
            if(whichOne.isDirty())
                retval = true;

		return retval;
	}

    public void openDocumentForDebug(String fileName, int rowNo)
    {
        if(SwingUtilities.isEventDispatchThread())
            privateOpenDocumentForDebug(fileName, rowNo);
        else
            queueSynchronousEvent(new OpenDocumentForDebugEvent(fileName, rowNo));
    }
    /**
     * Decides how prominently to show the editor when the debugger stops at rowNo. It reads the
     * previously selected client and the one-shot flag, then for an open file restores, raises or
     * only reorders its window before showing the line, and for an unopened file opens it without
     * selecting it.
     */
    private void privateOpenDocumentForDebug(String fileName, int rowNo)
    {
        Component prevComponent = EditorApplication.getParentDesktop().getSelected();

        boolean            bringEditorToFront = false;

        // determine if the editor should be brought into the front
        if (MatlabDebugServices.isGraphicalDebuggingEnabled() && (prevComponent instanceof DTClientBase))
        {
            Boolean bf = (Boolean)((DTClientBase)prevComponent).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
            if (bf != null && bf.booleanValue())
            {
                bringEditorToFront = true;
            }
        }
        //
        // sFirstBPInDebugMode:
        // When entering debug mode, bring in the Editor.
        // For the rest of the time in debug mode, the control is retained by
        // the current debugging window, except the time when a second Editor window is opened.
        //
        boolean toBringEditorCurDebugging = sFirstBPInDebugMode;
        // Cleared straight away so later stops in the same debug session take the milder paths
        // below.
        sFirstBPInDebugMode = false;

        // If file is not currently open, open in editor and set breakpoint.
        // If it is open, raise client window, and set breakpoint.
        if(isDocumentOpened(fileName))
        {
            // Check if the file has already been opened
            EditorViewContainer evc =  getOpenDocument(MFilePathUtil.getFullPathname(fileName));

            if (evc != null)
            {
                boolean restored = false;
                DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(evc);
                // if the frame is currently iconified, restore it and don't bring it to front again below
                if (frame != null && frame.isMinimized() && MatlabDebugServices.isGraphicalDebuggingEnabled())
                {
                    restored = true;
                    // bring the minimized frame containing the editor viewcontainer
                     EditorApplication.getParentDesktop().showClient(evc, null, true);
                }
                // If the frame is not in the minimized state and the user has requested to bring the debugger to front
                if(!restored)
                {
                    // Order of choices: an explicit front request raises the frame and shows the
                    // client. Otherwise, on the first stop in debug mode with graphical debugging,
                    // the editor frame is raised when the previous client sits in another frame,
                    // or the editor is only moved forward within the same frame. Otherwise an
                    // editor selected before gets the docked test below, and anything else just
                    // moves to the front of its group.
                    if (bringEditorToFront)
                    {
                        if (frame != null)
                        {
                            frame.toFront();
                        }
                        EditorApplication.getParentDesktop().showClient(evc, null, true);
                    }
                    else
                    {
                        // if this is the first breakpoint when entering the debug mode
                        if (toBringEditorCurDebugging && MatlabDebugServices.isGraphicalDebuggingEnabled() )
                        {
                            // if the previously selected component is in a different frame
                            if (EditorApplication.getParentDesktop().getContainingFrame(prevComponent) != frame)
                            {
                                // raise the editor window in the forefront and show the client
                                if (frame != null)
                                {
                                    frame.toFront();
                                }
                                EditorApplication.getParentDesktop().showClient(evc, null, true);
                            }
                            else
                            {
                                // same frame: just bring the editor to front
                                EditorApplication.getParentDesktop().toFront(evc);
                            }
                        }
                        //
                        // If the previous component was an editor window, then bring to front as appropriate.
                        // Else just put the editor to the front of its group.
                        else if(prevComponent instanceof EditorViewContainer)
                        {
                            // When both the previous and target editors are docked only the group
                            // order changes; if either floats, showClient is used to show it.
                            EditorViewContainer prevEVC = (EditorViewContainer)prevComponent;
                            boolean docked = EditorApplication.getParentDesktop().isClientDocked(prevEVC);
                            boolean evcDocked = EditorApplication.getParentDesktop().isClientDocked(evc);

                            // If both the editors are docked.
                            if(docked && evcDocked)
                                EditorApplication.getParentDesktop().toFrontOfGroup(evc);
                            else
                                EditorApplication.getParentDesktop().showClient(evc, null, true);
                        }
                        else
                        {
                            EditorApplication.getParentDesktop().toFrontOfGroup(evc);
                        }
                    }
                } // if (!restored)
                // show the breakpoint line
                evc.showLine(rowNo);
            } //if(evc != null)
        }//if(isDocumentOpened(fileName))
        else
        // document is not opened
        {
            // A file not yet open is opened only when graphical debugging is enabled or
            // EditorApplication.sDebugActivate is set; in every other case this stop leaves the
            // editor untouched.
            if(MatlabDebugServices.isGraphicalDebuggingEnabled() ||
               EditorApplication.sDebugActivate)
            {
                // pop up the editor, but don't bring it to the front, just the tab group
                openDocumentToLine(fileName, rowNo, false, false);
                // openDocumentToLine runs at once here because this method is already on the event
                // thread, so the new document can be looked up right after it.
                EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(fileName));
                DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(evc);

                // bring to the minimized window containing the editor to foreground
                boolean restored = false;
                // As in the open-file branch, a minimized containing frame is restored and nothing
                // else is done.
                if(frame != null && frame.isMinimized())
                {
                    restored = true;
                    EditorApplication.getParentDesktop().showClient(evc, null, true);
                }
                if (!restored)
                {
                    // and if the previous component is not an editor, and it is in the same
                    // frame as the newly opened editor, select it again
                    if(!bringEditorToFront &&
                       prevComponent != null &&
                       !(prevComponent instanceof EditorViewContainer) &&
                       EditorApplication.getParentDesktop().getContainingFrame(prevComponent) == frame
                       )
                    {
                        // Opening selected the editor; if no front request was made and the
                        // previous client is not an editor and shares the frame, selection is
                        // handed back to it in a later event on the event thread.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                EditorApplication.getParentDesktop().setClientSelected(prevComponent, true);
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Carries the file name and line of openDocumentForDebug to the event thread.
     */
    private class OpenDocumentForDebugEvent extends SynchronousEvent
    {
        String fFilename;
        int fLineNo;
        public OpenDocumentForDebugEvent(String filename, int lineno)
        {
            fFilename = filename;
            fLineNo = lineno;
        }
        void dispatchAction()
        {
            privateOpenDocumentForDebug(fFilename, fLineNo);
        }
    }

	/**
	 * Windows gets one resource path and all other platforms another; getSmallIconName returns a
	 * single path for every platform.
	 */
	static String getIconName()
	{
		String imageName;
		if(PlatformInfo.isWindows())
			imageName = "/com/mathworks/mwswing/resources/editor32.gif";
		else
			imageName = "/com/mathworks/mwswing/resources/editor48.gif";

		return imageName;
	}
    static String getSmallIconName()
    {
		return "/com/mathworks/mwswing/resources/editor16.gif";
    }

    //
    // More static stuff
    //
    private static final int TRUNCATE_LENGTH = 48;

    /**
     * Linear search under the class lock, case-insensitive on Windows and exact elsewhere; it
     * compares with getLongName as given, which is why callers first pass names through
     * MFilePathUtil.getFullPathname. Null or no match returns null.
     */
    private static synchronized EditorViewContainer getOpenDocument(String filename)
    {
        if(null == filename)
            return null;

        for(int count = 0, max = sDocuments.size(); count < max; count++)
        {
            String title = ((EditorViewContainer)sDocuments.elementAt(count)).getLongName();
            boolean equate = false;
            if(PlatformInfo.isWindows())
                equate = filename.equalsIgnoreCase(title);
            else
                equate = filename.equals(title);

            if(equate)
                return (EditorViewContainer)sDocuments.elementAt(count);
        }
        return null;
    }

    static DTClientListener getDTClientListener()
    {
        return sListener;
    }

	/**
	 * Shared by every container that addDocumentToDesktop registers; each callback casts the
	 * client to EditorViewContainer, so it must only be attached to those.
	 */
	private static DTClientListener sListener = new DTClientAdapter()
    {
		public void clientActivating(DTClientEvent e)
		{
		}

		// Activation tells the container it is now active.
		public void clientActivated(DTClientEvent e)
		{
            EditorViewContainer evc = (EditorViewContainer)e.getClient();
            evc.setActive();
        }

		public void clientDocked(DTClientEvent e)
		{
			((EditorViewContainer)e.getClient()).setIsDockedInDesktop(true);
		}

		public void clientUndocked(DTClientEvent e)
		{
			((EditorViewContainer)e.getClient()).setIsDockedInDesktop(false);
		}

		// First records whether the desktop should reopen this client at next start: untitled
		// buffers get true, named files the inverse of the reopen option. Then, if the container
		// is not ready to close, the close is deferred and the save prompt's yes and no callbacks
		// later approve or veto it with the event's data.
		public void clientClosing(final DTClientEvent e)
		{
            // Buffers are never reopened
            Boolean dontReopen = new Boolean(true);

            if (!((EditorViewContainer)e.getClient()).isBuffer())  // only relevant for named files
            {
                dontReopen = new Boolean(!EditorOptions.isReopenFilesUponStart());
            }

           ((DTClientPropertyProvider)e.getClient()).putClientProperty(DTClientProperty.DONT_REOPEN, 
																		dontReopen);

			// When okToClose is true the handler returns and the desktop goes on with the close
			// without a prompt.
			if(!((EditorViewContainer)e.getClient()).okToClose())
			{
                ((EditorViewContainer)e.getClient()).deferClientClose();

				// Prompt the user to save and approve or veto the close depending on the answer

				Runnable onYes = new Runnable()
                {
                    public void run()
                    {
                        ((EditorViewContainer)e.getClient()).approveClientClose(e.getData());
                    }
                };

				Runnable onNo = new Runnable()
                {
                    public void run()
                    {
                        ((EditorViewContainer)e.getClient()).vetoClientClose(e.getData());
                    }
                };

                ((EditorViewContainer)e.getClient()).promptToSave(onYes, onNo);
			}
		}

		// Runs after the desktop has closed the client, letting the container tear down its
		// window.
		public void clientClosed(DTClientEvent e)
		{
			((EditorViewContainer)e.getClient()).closeWindow();
		}
	};

	/**
	 * Registers the container with the desktop under its title and attaches sListener, so docking,
	 * activation and close events reach it.
	 */
	private static void addDocumentToDesktop(EditorViewContainer client)
	{
        EditorApplication.getParentDesktop().addClient(client, client.getTitle(), true, null, true, getDTClientListener());
	}

	/**
	 * Synchronized with the lookups so a document is never half added while getOpenDocument
	 * iterates.
	 */
	static synchronized void addDocument(EditorViewContainer client)
	{
		sDocuments.addElement(client);
	}

	/**
	 * Also clears the last-active record when it points at this document, so getLastActiveDocument
	 * does not return a removed container.
	 */
	static synchronized void removeDocument(EditorViewContainer client)
	{
		sDocuments.removeElement(client);
        if (client.equals(sLastActiveEVC))
            sLastActiveEVC = null;
	}

    //
    // Tell me if it's open already
    //
    private static boolean isDocumentOpened(String filename)
    {
        // Null means not open; otherwise the name is normalized the same way as the other lookups
        // before the search.
        if (null == filename)
            return false;

        filename = MFilePathUtil.getFullPathname(filename);
        return getOpenDocument(filename) != null;
    }

    /**
     * Shallow copy, so callers can iterate while documents open or close without holding the class
     * lock.
     */
    static Vector getOpenDocuments()
    {
        return (Vector)sDocuments.clone();
    }

    /**
     * Return number of documents currently opened in the editor
     *
     * @return
     *      The number of documents opened in the editor
     */
    public static int getNumOpenDocuments()
    {
        // Read without the class lock, so the count may already be out of date when the caller
        // uses it.
        return sDocuments.size();
    }
    /**
     * Make a list of the long names of opened editor documents.
     *
     * @return
     *      An array of String representing opened files in editor
     */
    public static String[] getOpenDocumentNames()
    {
        // Works on one snapshot, so the array length and its entries agree; names follow the order
        // in which documents were added.
        Vector openDocuments = getOpenDocuments();
        String[] fileNames = new String[openDocuments.size()];
        for (int i = 0; i < openDocuments.size(); i++)
        {
            EditorViewContainer evc = (EditorViewContainer)openDocuments.elementAt(i);
            fileNames[i] = evc.getLongName();
        }
        return fileNames;
    }

    /**
     * A null or empty filename registers the listener for all documents: it is attached to every
     * open document now and, through startPendingFileListeners, to each one opened later.
     * Otherwise the entry is bound to the first open document with the same path, if any, and kept
     * so that a later-opened document with that path picks it up. Duplicates are not checked, so
     * adding twice stores two entries.
     */
    public static void addFileListener(FileListener fileListener, String filename)
    {
        if(null == fileListener)
            return;

        // Created on first use with room for 10 entries; the Vector grows past that as needed.
        if (null == sFileListeners)
            sFileListeners = new Vector(10); // start with 10 slots for storing FileListeners

        if(null == filename || filename.length() == 0)
        {
            FileListenerInfo newFLI = new FileListenerInfo(null, fileListener);
            sFileListeners.addElement(newFLI);

            // now make sure that all open docs are coupled up with this new fileListener
            Vector allOpenDocs = getOpenDocuments();
            for(int count = 0, max = allOpenDocs.size(); count < max; count++)
            {
                EditorViewContainer evc = (EditorViewContainer)allOpenDocs.elementAt(count);
                evc.addFileListener(fileListener);
            }

            return;
        }

        FileListenerInfo newFLI = new FileListenerInfo(filename, fileListener);
        sFileListeners.addElement(newFLI);

        // attach the listener to the matching open document, if any
        Vector allOpenDocs = getOpenDocuments();
        String currentDoc = null;
        for(int count = 0, max = allOpenDocs.size(); count < max; count++)
        {
            EditorViewContainer evc = (EditorViewContainer)allOpenDocs.elementAt(count);
            currentDoc = evc.getLongName();

            if(isSameFilename(currentDoc, filename))
            {
                newFLI.setEVC(evc);
                evc.addFileListener(fileListener);
                break;
            }
        }
    }

    /**
     * Searches from the newest entry backward for this listener and removes only the first match.
     * A match with the same path detaches it from its bound document; an all-document entry
     * detaches it from every open document. Because isSameFilename returns false for a null name,
     * a null filename reaches all-document entries through the second branch.
     */
    public static void removeFileListener(FileListener fileListener, String filename)
    {
        if(null == sFileListeners || null == fileListener)
            return;

        // now find the pair (fileListener, filename) to see what to unhook from
        FileListenerInfo targetFLI = null;

        for(int count = sFileListeners.size() - 1; count >= 0; count--)
        {
            targetFLI = (FileListenerInfo)sFileListeners.elementAt(count);
            if(targetFLI.getFileListener() == fileListener)
            {
                if(isSameFilename(targetFLI.getFilename(), filename))
                {
                    EditorViewContainer evc = targetFLI.getEVC();
                    if(null != evc)
                        evc.removeFileListener(fileListener);

                    sFileListeners.removeElementAt(count);
                    break;
                }
                else if(null == targetFLI.getFilename()) // listener registered for all documents
                {
                    Vector allOpenDocs = getOpenDocuments();
                    for(int i = 0, len = allOpenDocs.size(); i < len; i++)
                        ((EditorViewContainer)allOpenDocs.elementAt(i)).removeFileListener(fileListener);
                    sFileListeners.removeElementAt(count);
                    break;
                }
            }
        }
    }

    /**
     * Called with a closing document: all-document listeners are detached from it, and per-file
     * listeners bound to it are detached and unbound but stay registered, so
     * startPendingFileListeners binds them again if the file is reopened.
     */
    static void fileCloseEvent(EditorViewContainer evc)
    {
        if(null == evc || null == sFileListeners)
            return;

        // every active listener must remove itself
        FileListenerInfo info = null;

        for(int count = 0, max = sFileListeners.size(); count < max; count++)
        {
            info = (FileListenerInfo)sFileListeners.elementAt(count);

            if(null == info.getFilename())
                evc.removeFileListener(info.getFileListener());
            else
            {
                if(info.getEVC()== evc)
                {
                    evc.removeFileListener(info.getFileListener());

                    info.setEVC(null); // clear the reference to the closed document
                }
            }
        }
    }

    /**
     * Null on either side counts as different; both names are normalized, then compared
     * case-insensitively on Windows and exactly elsewhere.
     */
    private static boolean isSameFilename(String filename1, String filename2)
    {
        if(null == filename1 || null == filename2)
            return false;

        boolean retval = false;

        String title1 = MFilePathUtil.getFullPathname(filename1);
        String title2 = MFilePathUtil.getFullPathname(filename2);

        if(PlatformInfo.isWindows())
            retval = title1.equalsIgnoreCase(title2);
        else
            retval = title1.equals(title2);

        return retval;
    }

    //
    // Attach pending file listeners to a document restored with the desktop
    //
    static void startFileListenerForDesktopRestore(EditorViewContainer client)
    {
        // Gives documents restored with the desktop the same listener hookup that
        // createEditorViewContainer gives newly opened ones.
        if(null == sFileListeners)
            return;

        startPendingFileListeners(client);
    }

    //
    // Attach file listeners that were registered before this document was opened
    //
    private static void startPendingFileListeners(EditorViewContainer client)
    {
        // Attaches every all-document listener and every listener whose path matches this
        // document, binding the latter to it. fileOpenEvent fires once at the end, and only when
        // at least one listener was attached, so a document with no interested listener sends no
        // open event.
        if(null == sFileListeners)
            return;

        FileListenerInfo info = null;
        String currentName = null;
        boolean fileOpenEventTriggered = false;

        for(int count = 0; count < sFileListeners.size(); count++)
        {
            info = (FileListenerInfo)sFileListeners.elementAt(count);

            currentName = info.getFilename();
            if(null == currentName)
            {
                client.addFileListener(info.getFileListener());
                fileOpenEventTriggered = true;
            }
            else if(isSameFilename(currentName, client.getLongName()))
            {
                info.setEVC(client);
                client.addFileListener(info.getFileListener());
                fileOpenEventTriggered = true;
            }
        }

        if(fileOpenEventTriggered)
            client.fileOpenEvent();
    }

    /**
     * Enables Save All when at least one open document is dirty and disables it otherwise,
     * stopping at the first dirty one found.
     */
    static void enableSaveAll()
    {
        // iff ANYTHING that's dirty, enable Save All
        boolean dirty = false;
        Vector allDocs = getOpenDocuments();
        for(int count = 0; count < allDocs.size(); count++)
        {
            if(((EditorViewContainer)allDocs.elementAt(count)).isDirty())
            {
                dirty = true;
                break;
            }
        }

        ActionManager.enableSaveAll(dirty);
    }

    /**
     * Picks the chooser's start folder: the MATLAB working directory when not standalone, replaced
     * by the folder of the last active document when there is one, otherwise the chooser's
     * default. The dialog parent is that document or else the editor group component.
     */
    private void openADocument()
    {
        // parent component for the file chooser
        Component comp = null;
        EditorViewContainer evc = getLastActiveDocument();
        if (null != evc)
            comp = evc;

        // now set comp to Editor Group Component if it's undone.
        if(null == comp)
        {
            comp = DialogFactory.getEditorGroupComponent();
        }

        String filename = null;
        if(!EditorApplication.isStandalone())
        {
            filename = MatlabPath.getCWD();
        }

        if(null != evc)
        {
            String longName = evc.getLongName();
            // The folder is the long name up to its last platform separator; a name without a
            // separator keeps the earlier choice.
            int index = longName.lastIndexOf(System.getProperty("file.separator"));
            if(index != -1)
                filename = longName.substring(0, index);
        }

        MJFileChooserPerPlatform fc = null;
        if(null != filename)
            fc = new MJFileChooserPerPlatform(filename);
        else
            fc = new MJFileChooserPerPlatform();
        fc.setDialogTitle(EditorApplication.intlString("title.OpenFile"));
        fc.setMultiSelectionEnabled(true);

        // Only existing files may be picked, and several at once, since each approved file is
        // opened separately below.
        fc.setFileMustExist(true);

        fc.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        fc.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());

        fc.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
        fc.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
        String exts[];

        // Language filters are added only when EditorOptions lists at least one extension for that
        // language, so an empty list adds no filter.
        exts = EditorOptions.getFileExtensions("c-");
        if(exts.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter("C/C++", exts, true));
        exts = EditorOptions.getFileExtensions("html-");
        if(exts.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter("HTML", exts, true));
        exts = EditorOptions.getFileExtensions("java-");
        if(exts.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter("Java", exts, true));

        // The dialog reports through a listener. On approval each selected name is mapped by
        // mapPFileToMFile, resolved against the chooser's current directory and opened in its own
        // later event; names that map to null or empty are skipped.
        fc.showOpenDialog(comp, new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                MJFileChooserPerPlatform fc = (MJFileChooserPerPlatform)evt.getSource();
                int state = fc.getState();
                if(state == JFileChooser.APPROVE_OPTION)
                {
                    final File[] files = fc.getSelectedFiles();
                    String fileToOpen = null;
                    for(int count = 0; count != files.length; count++)
                    {
                        fileToOpen = MFilePathUtil.mapPFileToMFile(files[count].getName());
                        if(null != fileToOpen && fileToOpen.length() != 0)
                        {
                            final String pathName = (new File(fc.getCurrentDirectory(), fileToOpen)).getAbsolutePath();
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
									myOpenDocument(FileUtils.toJavaPath(pathName));
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the whole editor group on the desktop and always returns 1, whether or not a save
     * prompt vetoed any of the closes.
     */
    public int closeAll()
    {
        final int result = 1;

        // one obvious way to close everything is to close the group in the app's desktop
		EditorApplication.getParentDesktop().closeGroup( EditorGroup.getInstance().getTitle() );

        return result;
    }

    /**
     * Hands a snapshot to SaveAsRunnable in a later event, so documents opened or closed meanwhile
     * don't affect the run; with no documents nothing is scheduled.
     */
    private static synchronized void saveAll()
    {
        if(sDocuments.size() > 0)
            SwingUtilities.invokeLater(new SaveAsRunnable((Vector)sDocuments.clone()));
    }

    //
    // Container for nonblocking save all
    //
    private static class SaveAsRunnable implements Runnable
    {
        /**
         * Private snapshot that run consumes from the front, one document per event.
         */
        Vector fEditors;
        public SaveAsRunnable(Vector editors)
        {
            fEditors = editors;
        }

        /**
         * Takes the head document. If it is dirty, saveAsync gets this runnable as both callbacks,
         * so either outcome goes on to the next document; a clean one reschedules at once. An
         * empty list ends the chain.
         */
        public void run()
        {
            if(fEditors.size() > 0)
            {
                final EditorViewContainer toSave = (EditorViewContainer)fEditors.remove(0);
				if (toSave.isDirty())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							toSave.saveAsync(SaveAsRunnable.this, SaveAsRunnable.this);
						}
					});
				}
				else
				{
					// if the doc is not dirty, just call self and run again
					SwingUtilities.invokeLater(SaveAsRunnable.this);

				}
            }
        }
    }


    /**
     * Looks the name up as given, without normalizing. If it is not open, the first open document
     * is used instead; with none open, the desktop main frame is returned when one exists, else
     * null. A document outside any frame also maps to the main frame.
     */
    public Frame getFrame(String filename)
    {
        if(filename == null)
            return null;

        EditorViewContainer evc = getOpenDocument(filename);

        if(evc == null)
        {
            if(getNumOpenDocuments() <= 0)
            {
                // no EditorContainer, so check if it the editor has been initialized
                if(EditorApplication.getParentDesktop().hasMainFrame())
                {
                    DTFrame fr = EditorApplication.getParentDesktop().getMainFrame();
                    return fr;
                }
                else
                {
                        return null;
                }
            }
            else // get first document
            {
                evc = (EditorViewContainer)(getOpenDocuments().elementAt(0));
            }
        }

        DTFrame fr = EditorApplication.getParentDesktop().getContainingFrame(evc);
        if(fr == null)
            fr = EditorApplication.getParentDesktop().getMainFrame();

        return fr;

    }

	/**
	 * Returns null, not an empty array, when no document is recorded as last active; otherwise a
	 * one-element array with its normalized long name.
	 */
	public String [] getSelectedFiles()
	{
		String[] strs = null;
        EditorViewContainer evc = getLastActiveDocument();
        if(null != evc)
        {
			strs = new String[1];
			strs[0] = MFilePathUtil.getFullPathname(evc.getLongName());
        }

        return strs;
	}

	/**
	 * Discards the 1 or 0 result of reloadDocument.
	 */
	public void reload(String fileName)
	{
	    reloadDocument(fileName, false);
	}

	/**
	 * True only for a result of 1, so from a non-event thread a save that was merely queued counts
	 * as success.
	 */
	public boolean save(String fileName)
	{
	    if(saveDocument(fileName, false) == 1)
	        return true;
	    else
	        return false;
	}

	/**
	 * Registered as an all-documents listener and also remembered as the sole target of selection
	 * and untitled-close notices; a second registration replaces the remembered one, but both stay
	 * attached to documents.
	 */
	public void addSccFileListener(SccFileListener sccFileListener)
	{
		addFileListener(sccFileListener, null);
		sSccFileListener = sccFileListener;
	}

	/**
	 * Detaches through removeFileListener and forgets the remembered listener only when it is this
	 * same one.
	 */
	public void removeSccFileListener(SccFileListener sccFileListener)
	{
		removeFileListener(sccFileListener, null);
		if (sSccFileListener == sccFileListener)
			sSccFileListener = null;
	}

	/**
	 * Status changes are accepted and ignored.
	 */
	public void sccStatusChange(String filename, int newSccStatus)
	{
	}

	/**
	 * Does nothing when no source-control listener is registered.
	 */
	void fileSelectionChanged()
	{
		if (null != sSccFileListener)
			sSccFileListener.fileSelectionChanged(new FileEvent(this, 7));
	}

	void untitledBufferClosed(String filenameClosed)
	{
		if (null != sSccFileListener)
			sSccFileListener.untitledBufferClosed(new FileEvent(this, 8, filenameClosed));
	}

    /**
     * Null is ignored, so the previous document stays recorded until removeDocument clears it.
     */
    static void setLastActiveDocument(EditorViewContainer evc)
    {
        if(null != evc) // null is ignored so the previous document stays recorded
            sLastActiveEVC = evc;
    }

    static EditorViewContainer getLastActiveDocument()
    {
        return sLastActiveEVC;
    }

    /**
     * The document is looked up on the calling thread; the append itself runs on the event thread,
     * and a file that is not open is ignored.
     */
    void appendText(String filename, String text)
    {
        EditorViewContainer whichOne = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if(whichOne == null)
            return;
        if(SwingUtilities.isEventDispatchThread())
            privateAppendText(whichOne, text);
        else
            queueSynchronousEvent(new EditorAppendTextEvent(whichOne, text));
    }
    private void privateAppendText(EditorViewContainer whichOne, String text)
    {
        whichOne.appendText(text);
    }
    private class EditorAppendTextEvent extends SynchronousEvent
    {
        EditorViewContainer fEVC;
        String fText;
        public EditorAppendTextEvent(EditorViewContainer evc, String text)
        {
            fEVC = evc;
            fText = text;
        }
        void dispatchAction()
        {
            privateAppendText(fEVC, fText);
        }
    }

    /**
     * Unlike appendText, this reads the text on the calling thread without queuing; null when the
     * file is not open.
     */
    String getDocumentText(String filename)
    {
        EditorViewContainer whichOne = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if(whichOne == null)
            return null;
        return whichOne.getDocumentText();
    }
}
