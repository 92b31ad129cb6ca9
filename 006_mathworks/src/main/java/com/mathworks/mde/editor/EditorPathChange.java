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
 * An encapsulating class for adding/cd'ing/prepending to the path, as
 * necessary prior to running a file.
 */
public class EditorPathChange
{
    /** ResourceBundle for international text */
    private static ResourceBundle sRes = EditorApplication.getSRes();
    /** The standard title for Editor messages */
    private static String sTitle = sRes.getString("MATLABEditor");
    /** The Matlab object used for eval'ing */
    private static Matlab sMatlab = EditorApplication.getMatlab();
    /** The Frame over which to show any dialogs */
    private Frame fFrame;
    /** The file's label, to show in the dialogs */
    private String fLabel;
    /** The file's absolute pathname, used to determine if file is on path */
    private String fAbsoluteFilename;
    /** The file to add/cd/prepend to the path */
    private File fFile;
    /** The CompletionObserver to notify once we complete */
    private CompletionObserver fObserver;
    /** The help topic prefix to use for the help buttons of this dialog */
    private String fHelpTopicPrefix;
    /** The cancel prompt, if custom */
    private String fCustomCancel;
    /** Variable to track if atempts to open file while a dialog is up */
    private static boolean sPending = false;
    /** Vector to store pending dialog requests */
    private static Vector sPendingVector = null;
    /** Variable used to identify that the dialog was cancelled */
    static public final String DIALOG_CANCELED = "DialogCancel";
    
    private static final String HELP_SUFFIX_NOT_ON_PATH = "_notonpath";
    private static final String HELP_SUFFIX_SHADOWED = "_shadowed";
      
    static
    {
        sPendingVector = new Vector(5);
    }
    
    public EditorPathChange(Frame inFrame, String inLabel,
                            String inAbsoluteFilename, File inFile,
                            CompletionObserver inObserver,
                            String helpTopicPrefix)
    {
        this(inFrame, inLabel, inAbsoluteFilename, inFile, null,
             inObserver, helpTopicPrefix);
    }

    /**
     * Only one request runs at a time. If another is in progress, the arguments are queued and
     * this object is left unused. ResetEvent later replays the queued request by constructing a
     * new instance.
     */
    public EditorPathChange(Frame inFrame, String inLabel,
                            String inAbsoluteFilename, File inFile,
                            String inCustomCancel,
                            CompletionObserver inObserver,
                            String helpTopicPrefix)
    {
        try
        {
            // The test and set of sPending share one lock, so two callers cannot both start a
            // request.
            synchronized (sPendingVector)
            {
                if (sPending)
                {
                    sPendingVector.addElement(new PendingCallArgs(inFrame,
                                                          inLabel,
                                                          inAbsoluteFilename,
                                                          inFile,
                                                          inCustomCancel,
                                                          inObserver,
                                                          helpTopicPrefix));
                    return;
                }
                else
                {
                    sPending = true;
                }
            }
      
            fFrame = inFrame;
            fLabel = inLabel;
            //
            // the passed in filename is one of the following:
            // 1. a fully qualified path (/test/test.m)
            // 2. a relative path (i.e., a file referenced by its name
            // like ./test.m) in this case make sure it's fully
            // qualified so below code works for these files as well
            //
            fAbsoluteFilename = FileUtils.absolutePathname(inAbsoluteFilename);
            fFile = inFile;
            fCustomCancel = inCustomCancel;
            fObserver = inObserver;
            fHelpTopicPrefix = helpTopicPrefix;

            // This call returns at once. sPending stays set until a callback reaches issuePending
            // or handleError.
            checkIfFileOnPath(fAbsoluteFilename, new ExistCallback());
        }
        catch (Error ex)
        {
            handleError(ex);
        }
        catch (Exception ex)
        {
            handleError(ex);
        }
    }
    
    //
    // Determine if 'fileToCheck' is on the path or shadowed/shadows anything on the path.
    //
    static void checkIfFileOnPath(String fileToCheck, CompletionObserver observer)
    {
        // Quotes inside the path are escaped so the path stays inside the single-quoted MATLAB
        // string literal.
        sMatlab.eval("mdbfileonpath('" +
                          StringUtils.quoteSingleQuotes(fileToCheck) + "')",
                     observer);
    }

    /**
     * Returns true only when the eval succeeded, the output is a String and its status line parses
     * to 1. An unparsable status counts as 0, meaning the file won't run.
     */
    static boolean willFileRun(int assignedOut, Object assignedIn)
    {
        boolean bReturn = false;
        if(Matlab.getExecutionStatus(assignedOut) == 0 &&
           assignedIn instanceof String)
        {
          // If this file can be run
          if(getFileStatus((String)assignedIn, 0) == 1)
          {
            bReturn = true;
          }
        }
        return bReturn;
    }
    
    /**
     * The output has the file on the first line and an integer on the second. For example
     * "/a/f.m\n1\n" gives 1. If the second line is missing, has no trailing newline or isn't a
     * number, defaultValue is returned. Empty text gives 0 whatever the default.
     */
    private static int getFileStatus(String text, int defaultValue)
    {
      // Skip first line and get value of second line's integer
      // First line contains file path pieces
      // Second line contains integer that describes whether it will be run or not
      int rVal = 0;
      if (text.length() > 0)
      {
        try
        {
          int start = text.indexOf('\n') + 1;
          rVal = Integer.valueOf(
                   text.substring(start, text.indexOf('\n', start)).trim()
                 ).intValue();
        }
        catch (Exception e) { rVal = defaultValue; }
      }
      return rVal;
    }
    
    // 
    // Schedules processing of the next pending request on the event thread.
    //
    private void issuePending()
    {
      // The next request is always started on the event thread, because it may show dialogs.
      ResetEvent runPending = new ResetEvent();
      if(!SwingUtilities.isEventDispatchThread())
      {
        SwingUtilities.invokeLater(runPending);
      }
      else
      {
        runPending.run();
      }
    }
    
    /**
     * Clears the busy flag and discards every queued request. The observers of discarded requests
     * are never notified.
     */
    private void handleError(Throwable err)
    {
        // Dump the error to help with debugging.
        System.out.println(err);
        // add a stack trace after err to get a more detailed message
        Thread.dumpStack();
      // A dialog is no longer showing.  Free up in case we need to open up
      // another dialog.
      sPending = false;
      // And, the pending list should be emptied.
      if(sPendingVector != null)
      {
        sPendingVector.removeAllElements();
      }
    }

    //
    // The callback to fire when we are ready to reset the sPending flag
    // and then see if there are any more calls to process.
    //
    private class ResetEvent implements Runnable
    {
      public void run()
      {
        // The flag is cleared before the replay so the new instance is not queued again. The
        // replaying constructor takes this same lock again, which Java monitors allow. Only one
        // request is replayed here; the others wait until it finishes.
        synchronized(sPendingVector)
        {
          // Unblock the incoming calls
          sPending = false;
          // If there are pending requests, let's process on with it...
          if(sPendingVector != null && sPendingVector.size() > 0)
          {
        // Get first pending request
        PendingCallArgs pArgs =
          (PendingCallArgs)sPendingVector.elementAt(0);
        // Remove it from the list
        sPendingVector.removeElementAt(0);
        // Try to launch it
        //
        // Note: the call below sets the sPending flag again
        // if necessary.
        new EditorPathChange(pArgs.getFrame(), pArgs.getLabel(),
                             pArgs.getAbsName(), pArgs.getFile(),
                             pArgs.getCustomCancelText(),
                             pArgs.getObserver(), 
                             pArgs.getHelpTopicPrefix());
          }
        }
      }
    }
    
    //
    // Receives the results of the "exist" test.  Determines if a dialog is
    // needed and shows it.
    //
    private class ExistCallback implements CompletionObserver
    {
        public void completed(final int inStatus, final Object inOutput)
        {
			// The eval result may arrive off the event thread, so handling moves there before any
			// dialog is shown.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					dispatchAction(inStatus, inOutput);
				}
			});
        }

    	private String getFileToRun(String text) 
    	{
	      	if (text.length() > 0)
	      	{	             
		        return text.substring(0, text.indexOf('\n'));
			}
			return "";
		}

		private void dispatchAction(int inStatus, Object inOutput)
		{
            try
            {
                //
                // We only proceed if we have an explicit frame.
                //
                if ((Matlab.getExecutionStatus(inStatus) == 0) 
					&& inOutput instanceof String &&
                    (fFrame != null))
                {
                    String fileToRun = getFileToRun((String)inOutput);
					// The default here is 1, so output whose status cannot be parsed is treated as
					// runnable.
					int status = getFileStatus((String)inOutput, 1);

					String truncFileToRun = MFilePathUtil.getTruncatedFilename(fileToRun);

					// Status 1 runs the file. Statuses 0, 2 and 3 ask the user through a dialog.
					// Statuses 4 and 5 only show a message, and the observer is not notified.
					switch (status)
					{
						case 0:
						{
							EditorAlert(fileToRun, status);
							break;
						}

						case 1:
							// The observer is notified before the queue moves on, so requests
							// finish in the order they were made.
							fObserver.completed(inStatus, inOutput);
							issuePending();
							break;

						case 2:
						{
							EditorAlert(fileToRun, status);
							break;
						}
						
						case 3:
						{
							EditorAlert(fileToRun, status);
							break;
						}

						case 4:
						{
							String msg = MessageFormat.format(
								sRes.getString("msg.ShadowerPcode"), new Object[] {truncFileToRun});
							MJOptionPane.showMessageDialog(fFrame, msg);
							issuePending();
							break;
						}

						case 5:
						{
							String msg = MessageFormat.format(
								sRes.getString("msg.ShadowerMex"), new Object[] {truncFileToRun});
							MJOptionPane.showMessageDialog(fFrame, msg);
							issuePending();
							break;
						}
							 
						default:
							issuePending();
							break;
					}
                }
                else
                {
                	// A failed eval, non-String output or null frame skips the observer entirely.
                	issuePending();
                }
            }
            catch (Error ex)
            {
                handleError(ex);
            }
            catch (Exception ex)
            {
                handleError(ex);
            }
        }
    }
	
	/**
	 * Status 0 shows the file's absolute name with the not-on-path help topic. Other statuses show
	 * the file that would actually run, with the shadowed help topic.
	 */
	private void EditorAlert(String fileToRun, int status)
	{
		try
		{
			if (status == 0)
			{
				final PathUpdateDialog dialog =
					new PathUpdateDialog(fFrame, sTitle,
										 fAbsoluteFilename,
										 fLabel,
										 fHelpTopicPrefix +
										 HELP_SUFFIX_NOT_ON_PATH,
										 status);
				if (fCustomCancel != null)
				{
					final int reply = dialog.showDialogCustomCancel(fCustomCancel);
					handleReply(reply);
				}
				else
				{
					final int reply = dialog.showDialog();
					handleReply(reply);
				}
			}
			else
			{
				final PathUpdateDialog dialog =
					new PathUpdateDialog(fFrame, sTitle, fileToRun, fLabel,
										 fHelpTopicPrefix + HELP_SUFFIX_SHADOWED, 
										 status);
				if (fCustomCancel != null)
				{
					final int reply = dialog.showDialogCustomCancel(fCustomCancel);
					handleReply(reply);
				}
				else
				{
					final int reply = dialog.showDialog();
					handleReply(reply);
				}
			}
		}
		catch (Error ex)
		{
			handleError(ex);
		}
	}

    //
    // Handles the results from a PathUpdateDialog and actions the decision.
    //
    private void handleReply(int inReply)
    {
        try
        {
            // A reply of 4 is cancel, 1 changes the current directory to the file's folder, and 2
            // prepends that folder to the path.
            if (inReply != 4)
            {
                final String path =
                    MatlabPath.getValidPathEntryParent(fFile.getParent());
                // We would never guess that this were the case, but just in case...
                if (path != null)
                {
                    if (inReply == 1)
                    {
                        MatlabPath.setCWD(path, new RunCallback(inReply));
                    }
                    else if (inReply == 2)
                    {
                        MatlabPath.prepend(path, new RunCallback(inReply));
                    }
                    else
                    {
                        issuePending();
                    }
                }
                else
                {
                    issuePending();
                }
            }
            else
            {
                // A cancel is reported to the observer, with DIALOG_CANCELED as output, only when
                // custom cancel text was given.
                if (fCustomCancel != null)
                {
                    fObserver.completed(4, DIALOG_CANCELED);
                }
                issuePending();
            }
        }
        catch (Error ex)
        {
            handleError(ex);
        }
    }
    
    //
    // Completes the run once the current directory or path has been changed.
    //
    private class RunCallback implements CompletionObserver
    {
        /**
         * This is the dialog reply (1 or 2); it selects which change notification to show.
         */
        private final int fReason;
        
        RunCallback(int inReason)
        {
            fReason = inReason;
        }
        
        public void completed(int inStatus, Object inOutput)
        {
            try
            {
                // The observer hears only about a successful directory or path change, but the
                // queue always moves on.
                if (Matlab.getExecutionStatus(inStatus) == 0)
                {
                    //
                    // Show the change notification dialog if the
                    // corresponding warning was thrown.
                    //
                    if (PathUtils.changeNotificationWarningThrown(inOutput))
                    {
                        PathUtils.showChangeNotificationDialog(fFrame, fReason);
                    }
                    fObserver.completed(inStatus, inOutput);
                }
                issuePending();
            }
            catch (Error ex)
            {
                handleError(ex);
            }
        }
    }
    
    //
    // A storage class for holding all the arguments from a possible
    // pending EditorPathChange object.
    //
    private static class PendingCallArgs
    {
		private Frame fFrame;
		private String fLabel, fAbsoluteFilename;
		private File fFile;
		private String fCustomCancel;
		private CompletionObserver fObserver;
        private String fHelpTopicPrefix;
        
		PendingCallArgs(Frame inFrame, String inLabel,
						String inAbsName, File inFile,
						String inCustomCancel, CompletionObserver inObserver,
                        String inHelpTopicPrefix)
        {
			fFrame = inFrame;
			fLabel = inLabel;
			fAbsoluteFilename = inAbsName;
			fFile = inFile;
			fCustomCancel = inCustomCancel;
			fObserver = inObserver;
            fHelpTopicPrefix = inHelpTopicPrefix;
		}
		
		Frame getFrame() { return fFrame; }
		
		String getLabel() { return fLabel; }
		
		String getAbsName() { return fAbsoluteFilename; }
		
		File getFile() { return fFile; }
		
		String getCustomCancelText() { return fCustomCancel; }
		
		CompletionObserver getObserver() { return fObserver; }
		
		String getHelpTopicPrefix() { return fHelpTopicPrefix; }
	}
}
