package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.dialog.PathUpdateDialog;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Represents our interactions w/ matlab to determine
 * whether a file is on the path, in the current directory,
 * etc. It also presents dialogs asking the user whether to
 * change or add to the path as appropriate, and handles multiple
 * pending requests.
 */
public class EditorPathChange
{
    private String fLabel;
    private String fAbsoluteFilename;
    private File fFile;
    private CompletionObserver fObserver = null;
    private String fCustomCancel = null;

    static private String sTitle;
    static private ResourceBundle sRes = null;
    static private Matlab sMatlab = null;
    static private Vector sPendingVector = null;
    /**
     * True while one request is being handled, guarded by the lock on sPendingVector. Only one
     * dialog sequence runs at a time; later requests wait in sPendingVector.
     */
    static private boolean sPending = false;
    private Frame fFrame;

    public static final String DIALOG_CANCELED = "DialogCancel";

    static {
        // Keep a handle on the editor's resources.
        sRes = EditorApplication.getSRes();
        sTitle = sRes.getString("MATLABEditor");

        // Cache the instance of matlab locally.
        sMatlab = EditorApplication.getMatlab();

        // Vector for queueing calls to EditorPathChange
        sPendingVector = new Vector(5);
    }

    /**
     * Constructor- use this if using the standard cancel text
     * @param frame Frame
     * @param label String
     * @param runcmd String
     * @param f File
     * @param o CompletionObserver
     */
    public EditorPathChange(Frame frame, String label, String runcmd, 
			    File f, CompletionObserver o) 
    {
      this(frame, label, runcmd, f, null, o);
    }

    /**
     * Constructor- use for a custom dialog
     * @param frame Frame
     * @param label String
     * @param runcmd String
     * @param f File
     * @param cmdText String
     * @param o CompletionObserver
     */
    public EditorPathChange(Frame frame, String label, String runcmd, 
                            File f, String cmdText, CompletionObserver o) 
    {
        // If no request is running, this one starts now. Otherwise its arguments are queued and
        // this object stays unused.
        try {
	    boolean handleImmediately = false;
	    synchronized (sPendingVector)
	    {
		// See if we can just allow the change to be handled immediately
		if (!sPending)
		{
		    sPending = true;
		    handleImmediately = true;
		}
		else // there is another pathchange taking place so queue it up
		{
		    // runcmd is queued as given and only made absolute when the request is replayed.
		    sPendingVector.addElement(new PendingCallArgs(frame, label, runcmd, f, cmdText, o));
		}
	    }

	    // can be handled immediately
	    if (handleImmediately)
	    {
		    fFrame = frame;
		    fLabel = label;
		    fAbsoluteFilename = FileUtils.absolutePathname(runcmd);
		    fFile = f;
		    fCustomCancel = cmdText;
		    fObserver = o;
	            // Asks MATLAB whether the file runs from the path, and ExistCallback continues
	            // with the reply.
	            checkIfFileOnPath(fAbsoluteFilename , new ExistCallback());
	    }
        } catch(Error e) {
            // Any failure clears the busy flag and drops all queued requests.
            handleError(e);
        } catch(Exception e) {
            handleError(e);
        }    
    }

    private class PendingCallArgs
    {
	private Frame fFrame;
	private String fLabel;
	private String fAbsoluteFilename;
	private File fFile;
	private String fCustomCancel;
	private CompletionObserver fObserver = null;

	PendingCallArgs(Frame frame, String label, String absFilename, File f,
						String custCancel, CompletionObserver observer)
	{
	    fFrame = frame;
	    fLabel = label;
	    fAbsoluteFilename = absFilename;
	    fFile = f;
	    fCustomCancel = custCancel;
	    fObserver = observer;
	}

	Frame getFrame()
	{
	    return fFrame;
	}

	String getLabel()
	{
	    return fLabel;
	}

	String getAbsName()
	{
	    return fAbsoluteFilename;
	}

	File getFile()
	{
	    return fFile;
	}

	String getCustomCancelText()
	{
	    return fCustomCancel;
	}

	CompletionObserver getObserver()
	{
	    return fObserver;
	}
    }

    static void checkIfFileOnPath(String absFilename, CompletionObserver observer)
    {
	String test = "mdbfileonpath('"+ StringUtils.quoteSingleQuotes(absFilename) + "')";
	sMatlab.eval(test, observer);
    }

    /**
     * True only when the eval succeeded and the status on the reply's second line is 1. A status
     * that cannot be parsed counts as 0.
     */
    static boolean willFileRun(int status, Object result)
    {
      boolean willRun = false;
      
      if ((Matlab.getExecutionStatus(status) == 0)
          && (result instanceof String))
      {
          int returnCode = getFileStatus(((String) result), 0);
          if (returnCode == 1)
          {
            willRun = true;
          }
      }
      
      return willRun;
    }
    
    /**
     * The reply holds the file to run on its first line and a status number on its second. For
     * example, "/w/f.m\n1\n" gives 1. A reply with no second newline or non-numeric text gives
     * defaultVal, and an empty reply gives 0.
     */
    private static int getFileStatus(String result, int defaultVal)
    {
      int returnCode = 0;
      if(result.length() > 0)
      {
        int pos1 = result.indexOf('\n') + 1;
        int pos2 = result.indexOf('\n', pos1);
        try
        {
          returnCode = java.lang.Integer.valueOf(result.substring(pos1,pos2).trim()).intValue();
        }
        catch(Exception ex)
        {
          returnCode = defaultVal;
        }
      }
      return returnCode;
    }

    // Purpose of this class is to be called back after a cd or addpath is executed.
    private class RunCallback implements CompletionObserver
    {
        /**
         * Only a successful path change reaches the observer. The queue moves on either way.
         */
        public void completed(int status, Object result)
        {
            try {
		if (Matlab.getExecutionStatus(status) == 0)
		{
		    // check for change notification warning
		    if (PathUtils.changeNotificationWarningThrown(result))
		    {
			PathUtils.showChangeNotificationDialog(fFrame);
		    }

		    fObserver.completed(status, result);
		}

		// issue any pending pathChange
		issuePending();
            } catch(Error e) {
                handleError(e);
            }
        }            
    }

    private class ExistCallback implements CompletionObserver
    {
        // Dispatch the result on the event dispatch thread.

        public void completed(final int status, final Object result)
	    {
	        // invokeLater makes the dialogs and queue handling below run on the event dispatch
	        // thread, whatever thread MATLAB calls back on.
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                dispatchAction(status,result);
	            }
	        });
	    }

	    private String getFileToRun( String result )
	    {
	        int endName = -1;

	        if (result.length() > 0) {
	            endName = result.indexOf('\n');
	            return result.substring(0,endName);
	        }

	        return "";
	    }

	    /**
	     * Status 1 means the file runs as is, so the observer is told. Statuses 0, 2 and 3 show
	     * the path dialog. Statuses 4 and 5 show a message, and the file is not run. Any other
	     * status, or a failed eval, moves on to the next request without telling the observer.
	     */
	    private void dispatchAction(int status, Object result)
	    {
	        try {
		    if (Matlab.getExecutionStatus(status) == 0 &&
		        (result instanceof String) && fFrame != null)
		    {
			int maxLength = 45;
			String msg;

			String runcmd = getFileToRun(((String) result));
			// The default here is 1, so a status that cannot be read is treated as "will run".
			int call_status = getFileStatus(((String) result), 1);
			runcmd = FileUtils.truncatePathname(runcmd, maxLength, 0);

			switch(call_status)
			{
			    case 0:
				EditorAlert(runcmd, call_status);
				break;
			    case 1:
				fObserver.completed(status,result);
				issuePending();
				break;
			    case 2:
				EditorAlert(runcmd, call_status);
				break;
			    case 3:
				EditorAlert(runcmd, call_status);
				break;
			    case 4:
				msg = MessageFormat.format(sRes.getString("msg.ShadowerPcode"), new Object[] { runcmd });
				MJOptionPane.showMessageDialog(fFrame, msg);
				issuePending();
				break;
			    case 5:
				msg = MessageFormat.format(sRes.getString("msg.ShadowerMex"), new Object[] { runcmd });
				MJOptionPane.showMessageDialog(fFrame, msg);
				issuePending();
				break;
			    default:
				// Unknown return status -- move on to the next request.
				issuePending();
				break;
			}
		    }
		    else    // not able to figure out if the file is on the path or not -- move on
		    {
			issuePending();
		    }

	        } catch(Error e) {
	            handleError(e);
	        }
        }
    }

    /**
     * Status 0 shows the cannot-find message with the file's own name, status 2 the
     * shadowed-in-current-folder message, and any other status the toolbox message. Both shadowing
     * messages use the shortened name of the shadowing file.
     */
    private void EditorAlert(String text, int status)
    {
        String msg;
	    try {

	        if (status == 0)
		        msg = MessageFormat.format(sRes.getString("msg.CantFindFile"), new Object[] { MFilePathUtil.getTruncatedFilename( fAbsoluteFilename) } );
	        else if (status == 2)
		        msg = MessageFormat.format(sRes.getString("msg.ShadowerInCwd"), new Object[] { text });
            else
		        msg = MessageFormat.format(sRes.getString("msg.ShadowerInTbx"), new Object[] { text });

	        PathUpdateDialog changeDialog = new PathUpdateDialog(fFrame,
							     sTitle,
							     msg,
							     fLabel,
							     status);

			    if (fCustomCancel != null)
		            handleReply(changeDialog.showDialogCustomCancel(fCustomCancel));
			    else
		            handleReply(changeDialog.showDialog());
	    } catch(Error e) {
    	    handleError(e);
        }
    }

    private void handleReply(int reply)
    {
        try {

	        // A choice that changes the folder or path advances the queue from RunCallback, once
	        // MATLAB has changed it.
	        if (reply != PathUpdateDialog.CHOICE_CANCEL)
	        {
				String tmpPath = MatlabPath.getValidPathEntryParent(fFile.getParent());

				if (tmpPath != null)
				{
					if (reply == PathUpdateDialog.CHOICE_CHANGEPATH)
						MatlabPath.setCWD(tmpPath, new RunCallback());
					else if (reply == PathUpdateDialog.CHOICE_ADDPATHTOP)
						MatlabPath.prepend(tmpPath, new RunCallback());
					else if (reply == PathUpdateDialog.CHOICE_ADDPATHBOTTOM)
						MatlabPath.append(tmpPath, new RunCallback());
					else
						issuePending();
				}
				else
					issuePending();
	        }
	        else
	        {
	            if (fCustomCancel != null)
	            {
		            // Status 4 with DIALOG_CANCELED tells a caller that gave custom cancel text
		            // that the user cancelled. With the standard cancel, the observer is not
		            // called.
		            fObserver.completed(4, DIALOG_CANCELED);
	            }

	            issuePending();
	        }
	    } catch(Error e) {
    		handleError(e);
	    }
    }

    /**
     * Clears the busy flag and starts the next queued request, always on the event dispatch
     * thread.
     */
    private void issuePending()
    {
	    ResetEvent resetEvent = new ResetEvent();
	    
        // Run the reset on the event dispatch thread
	    if (!SwingUtilities.isEventDispatchThread())
	    {
	        SwingUtilities.invokeLater(resetEvent);
	    }
	    else
	    {
	        resetEvent.run();
	    }       		
    }

    private class ResetEvent implements Runnable
    {
    	public void run()
    	{
    		synchronized (sPendingVector)
    		{
    			sPending = false;
    			if (sPendingVector != null && sPendingVector.size() > 0)
    			{
    				// Oldest request first. Replaying it through the constructor sets sPending
    				// again while this lock is held, which works because Java locks are reentrant.
    				PendingCallArgs pendingCall = (PendingCallArgs) sPendingVector.elementAt(0);
    				sPendingVector.removeElementAt(0);
    				new EditorPathChange(pendingCall.getFrame(),
    							                        pendingCall.getLabel(), pendingCall.getAbsName(),
    							                        pendingCall.getFile(), pendingCall.getCustomCancelText(),
    							                        pendingCall.getObserver());
    	        }
    		}
    	}
    }

    /**
     * Prints the error and stack, then empties the queue so later requests are not held behind
     * this one.
     */
    private void handleError(Throwable t)
    {
        System.out.println(t);
        Thread.dumpStack();
        sPending = false;
        if (sPendingVector != null)
        {
            sPendingVector.removeAllElements();
        }
    }
}
