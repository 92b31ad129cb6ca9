/*
 * Lets the user pick a folder in the platform's own browser and reports it to an ActionListener as
 * an ACTION_PERFORMED event. The event's action command is the folder's absolute path.
 * browseForFolder chooses one of three routes by platform. On Windows a worker thread runs the
 * native browser and hands the result back through the event queue. On the Mac a native open
 * dialog calls back into a nested requester. Elsewhere a Swing chooser limited to directories is
 * shown. On each route the listener is called only when a folder was actually selected.
 */
package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class MJFolderChooser {
    private File fCurrentDirectory;
    private String[] fSelectedFiles;
    private int fState;
    private ActionListener fAL;
    
    /**
     * Shows the platform's folder browser and passes the chosen folder path
     * to the listener as the action command.
     * @param component parent component
     * @param msg message shown by the Windows browser
     * @param actionListener receives the chosen folder
     */
    public static synchronized void browseForFolder(Component component, final String msg, final ActionListener actionListener)
    {
        // On Windows nothing happens when component is null, because the window handle for the
        // native browser is taken from the component.
        if (PlatformInfo.isWindows()) {
            if (null != component) {
                WindowsFolderBrowser winBrowser = new WindowsFolderBrowser(component, msg,
                                                                         actionListener);
                // The native browse runs on its own thread, so this method returns at once and
                // releases the class lock while the browser is open; the listener is called later.
                Thread browseThread = new Thread(winBrowser);
                browseThread.start();
            }
        } else if(PlatformInfo.isMacintosh()){
            // Only the component and listener are kept; msg is not passed on, and the Mac dialog's
            // title comes from the localized resource.
            MacFolderBrowser macbrowser = new MacFolderBrowser(component, msg, actionListener);
            macbrowser.macFolderBrowse();
        } else {
            // This route runs on the calling thread and holds the class lock until showDialog
            // returns.
            unixFolderBrowse(component, msg, actionListener);
        }
    }   

    private static class WindowsFolderBrowser implements Runnable {
        private Component fComponent = null;
        private long fhWnd = 0;
        private String fMsg = null; 
        private ActionListener fListener = null;

        private WindowsFolderBrowser(Component comp, String msg, ActionListener listener) {
            fComponent = comp;
            // The handle is read once here, on the caller's thread rather than in run.
            fhWnd = NativeJava.hWndFromComponent(fComponent);
            fListener = listener;
            fMsg = msg;
        }

        public void run() {
            String result = null;
            
            // With a zero handle the browser is skipped and result stays null, so no event is
            // posted.
            if (0 != fhWnd) {
                result = NativeJava.windowsBrowseForFolder(fhWnd, fMsg);
            }
            
            if (null != result) {
                ActionEvent zActionEvent = new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, result);
                // The event is posted to the queue instead of calling the listener here, so that
                // the listener runs on the dispatch thread rather than on this worker thread.
                QueueEvent.postQueueEvent(new PerformActionQueueEvent(zActionEvent));
            }
        }
        
        // Private class so that the listener is called from the dispatch thread
        private class PerformActionQueueEvent extends QueueEvent {
            private ActionEvent fActionEvent;

            public PerformActionQueueEvent(ActionEvent e) {
                fActionEvent = e;
            }

            public void dispatch() {
                fListener.actionPerformed(fActionEvent);
            }
        }
    }        
    
    private static void unixFolderBrowse(Component component, String msg, ActionListener actionListener) {
        // The chooser starts in the directory from FactoryUtils.getDirectorySeed(), the same seed
        // the Mac route uses.
        MJFileChooser unixFilechooser = new MJFileChooser(FactoryUtils.getDirectorySeed());
        unixFilechooser.setDialogTitle(MJUtilities.intlString("dialog.MJFolderChooser.Title")); //$NON-NLS-1$
        unixFilechooser.setDialogType(MJFileChooser.CUSTOM_DIALOG);
        unixFilechooser.setFileSelectionMode(MJFileChooser.DIRECTORIES_ONLY);
        // Hidden folders are listed as well.
        unixFilechooser.setFileHidingEnabled(false);            
        
        int retval = unixFilechooser.showDialog(component, MJUtilities.intlString("dialog.MJFolderChooser.OK"));
        if (retval == MJFileChooser.APPROVE_OPTION) {
        	// Only APPROVE_OPTION reaches the listener; any other return value ends the method
        	// without an event.
        	actionListener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, unixFilechooser.getSelectedFile().getAbsolutePath()));
        }
    }    
    
    private static class MacFolderBrowser {
    	ActionListener fAL;
    	Component fComponent;
        
    	MacFolderBrowser(Component component, String msg, ActionListener actionListener) {
    		fAL = actionListener;
    		fComponent = component;
        }

    	void macFolderBrowse() {            
    		File currentDir = new File(FactoryUtils.getDirectorySeed());
    		// The choice comes back through OpenMacCallbackClass.callback rather than as a return
    		// value.
    		NativeMacObjC.showNativeMacOpenDialog(currentDir, null, MJUtilities.intlString("dialog.MJFolderChooser.Title"), fComponent, new OpenMacCallbackClass(), false, true); //$NON-NLS-1$
    	}

    	public class OpenMacCallbackClass implements NativeMacObjC.FileDialogRequester {
    		@Override
            public void callback(File selectedFile, String[] path, Boolean response) {
    			// Only a TRUE response fires the listener; response must be non-null, otherwise
    			// equals throws a NullPointerException.
    			if (response.equals(Boolean.TRUE)) {
                    	ActionEvent ae = new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, selectedFile.getAbsolutePath());
            			fAL.actionPerformed(ae);
            	}
    		}
    	} 
    }    
}
